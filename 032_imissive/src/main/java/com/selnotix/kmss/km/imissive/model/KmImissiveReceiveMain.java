/*
 * Models an incoming document. It extends the shared document model with a receive template,
 * receive number and time, signer, recorder, receiving unit, other target units, delivery type,
 * several yes/no flags and recycle-bin delete fields. getToFormPropertyMap lazily builds a
 * per-instance map that flattens related objects to id/name form fields and formats three times as
 * dates. recalculateReaderField widens the reader list with the signer, the recorder and, unless
 * the status is "10", unit secretaries. isNeedIndex uses the delete flag to decide whether the
 * document is indexed.
 */
package com.selnotix.kmss.km.imissive.model;

import com.selnotix.kmss.common.convertor.ModelConvertor_Common;
import com.selnotix.kmss.common.convertor.ModelConvertor_ModelListToString;
import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.km.imissive.forms.KmImissiveReceiveMainForm;
import com.selnotix.kmss.sys.ftsearch.interfaces.INeedIndex;
import com.selnotix.kmss.sys.hibernate.spi.InterceptFieldEnabled;
import com.selnotix.kmss.sys.number.interfaces.ISysNumberMainModel;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.sys.recycle.model.ISysRecycleModel;
import com.selnotix.kmss.sys.unit.model.KmImissiveUnit;
import com.selnotix.kmss.sys.unit.util.SysUnitUtil;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 功能说明：收文管理
 */
public class KmImissiveReceiveMain extends KmImissiveMain implements
		InterceptFieldEnabled, ISysRecycleModel, INeedIndex,
		ISysNumberMainModel {

	private static Logger logger = LoggerFactory.getLogger(KmImissiveReceiveMain.class);
	/**
	 * 处理结果
	 */
	protected String fdHandleResult;

	public String getFdHandleResult() {
		return fdHandleResult;
	}

	public void setFdHandleResult(String fdHandleResult) {
		this.fdHandleResult = fdHandleResult;
	}

	/**
	 * 是否意见录入
	 */
	private Boolean fdIsAdvice = Boolean.FALSE;

	/**
	 * Defaults to Boolean.FALSE, so a new instance reports false rather than null; the same holds
	 * for fdIsReturn and fdIsWriteSignOpinion.
	 */
	public Boolean getFdIsAdvice() {
		return fdIsAdvice;
	}

	public void setFdIsAdvice(Boolean fdIsAdvice) {
		this.fdIsAdvice = fdIsAdvice;
	}

	/**
	 * 文件交付方式（0：纸质；1：电子）
	 */
	protected String fdDeliverType = "0";

	/**
	 * 详情ID
	 */
	protected String fdDetailId;

	/**
	 * 是否退回
	 */
	private Boolean fdIsReturn = Boolean.FALSE;

	public Boolean getFdIsReturn() {
		return fdIsReturn;
	}

	public void setFdIsReturn(Boolean fdIsReturn) {
		this.fdIsReturn = fdIsReturn;
	}

	/**
	 * 是否填写签收意见
	 */
	private Boolean fdIsWriteSignOpinion = Boolean.FALSE;

	public Boolean getFdIsWriteSignOpinion() {
		return fdIsWriteSignOpinion;
	}

	public void setFdIsWriteSignOpinion(Boolean fdIsWriteSignOpinion) {
		this.fdIsWriteSignOpinion = fdIsWriteSignOpinion;
	}

	/**
	 * 所属模板
	 */
	protected KmImissiveReceiveTemplate fdTemplate = null;

	/**
	 * 收文时间
	 */
	protected Date fdReceiveTime;

	/**
	 * 收文编号
	 */
	protected String fdReceiveNum;

	/**
	 * 签收人
	 */
	protected SysOrgElement fdSigner;

	/**
	 * 签收时间
	 */
	protected Date fdSignTime;

	/**
	 * 登记人
	 */
	protected SysOrgElement fdRecorder;

	/**
	 * 登记时间
	 */
	protected Date fdRecordTime;

	/**
	 * 外发文件送达单位
	 */
	protected String fdOutSendto;

	/**
	 * 联合发文共享数目
	 */
	protected Integer fdShareNum;

	/**
	 * Reads the fdNeedContent field inherited from KmImissiveMain.
	 */
	@Override
	public String getFdNeedContent() {
		// For example, a stored null or a value StringUtil.isNull treats as empty comes back as
		// "0"; a stored "1" comes back as "1".
		if (StringUtil.isNull(fdNeedContent)) {
			return "0";
		}
		return fdNeedContent;
	}

	/**
	 * 签收单位
	 */
	protected KmImissiveUnit fdReceiveUnit = null;

	/**
	 * 其他收文单位
	 */
	protected List<KmImissiveUnit> fdOtherSendtoUnits = new ArrayList<KmImissiveUnit>();

	// 表单数据转换对象
	private ModelToFormPropertyMap toFormPropertyMap;

	/**
	 * 文档删除标记 回收站的删除标记，并非指废弃标记
	 */
	private Integer docDeleteFlag;// -1：放入回收站；0：正常；1：待删除

	/**
	 * 文档删除时间
	 */
	private Date docDeleteTime;

	/**
	 * 文档删除人
	 */
	private SysOrgPerson docDeleteBy;

	/**
	 * 是否需要更改PDF
	 */
	private String fdIsChangePdf;

	/**
	 * Starts as "0", so unless it is set the delivery type is the first value listed in the field
	 * comment.
	 */
	public String getFdDeliverType() {
		return fdDeliverType;
	}

	public void setFdDeliverType(String fdDeliverType) {
		this.fdDeliverType = fdDeliverType;
	}

	public String getFdDetailId() {
		return fdDetailId;
	}

	public void setFdDetailId(String fdDetailId) {
		this.fdDetailId = fdDetailId;
	}

	public KmImissiveReceiveTemplate getFdTemplate() {
		return fdTemplate;
	}

	public void setFdTemplate(KmImissiveReceiveTemplate fdTemplate) {
		this.fdTemplate = fdTemplate;
	}

	public Date getFdReceiveTime() {
		return fdReceiveTime;
	}

	public void setFdReceiveTime(Date fdReceiveTime) {
		this.fdReceiveTime = fdReceiveTime;
	}

	public String getFdReceiveNum() {
		return fdReceiveNum;
	}

	public void setFdReceiveNum(String fdReceiveNum) {
		this.fdReceiveNum = fdReceiveNum;
	}

	public SysOrgElement getFdSigner() {
		return fdSigner;
	}

	public void setFdSigner(SysOrgElement fdSigner) {
		this.fdSigner = fdSigner;
	}

	public Date getFdSignTime() {
		return fdSignTime;
	}

	public void setFdSignTime(Date fdSignTime) {
		this.fdSignTime = fdSignTime;
	}

	/**
	 * No default; null until set.
	 */
	public Integer getFdShareNum() {
		return fdShareNum;
	}

	public void setFdShareNum(Integer fdShareNum) {
		this.fdShareNum = fdShareNum;
	}

	public KmImissiveUnit getFdReceiveUnit() {
		return fdReceiveUnit;
	}

	public void setFdReceiveUnit(KmImissiveUnit fdReceiveUnit) {
		this.fdReceiveUnit = fdReceiveUnit;
	}

	/**
	 * Replaces the list reference itself; the default is an empty ArrayList, so the getter returns
	 * null only after this is given null.
	 */
	public void setFdOtherSendtoUnits(List<KmImissiveUnit> fdOtherSendtoUnits) {
		this.fdOtherSendtoUnits = fdOtherSendtoUnits;
	}

	public List<KmImissiveUnit> getFdOtherSendtoUnits() {
		return fdOtherSendtoUnits;
	}

	public void setFdRecorder(SysOrgElement fdRecorder) {
		this.fdRecorder = fdRecorder;
	}

	public SysOrgElement getFdRecorder() {
		return fdRecorder;
	}

	public Date getFdRecordTime() {
		return fdRecordTime;
	}

	public void setFdRecordTime(Date fdRecordTime) {
		this.fdRecordTime = fdRecordTime;
	}

	public String getFdOutSendto() {
		return fdOutSendto;
	}

	public void setFdOutSendto(String fdOutSendto) {
		this.fdOutSendto = fdOutSendto;
	}

	@Override
    public Class getFormClass() {
		return KmImissiveReceiveMainForm.class;
	}

	/**
	 * Unlike the static maps in the other models, this map is an instance field, so each object
	 * builds its own on first call.
	 */
	@Override
    public ModelToFormPropertyMap getToFormPropertyMap() {
		if (toFormPropertyMap == null) {
			toFormPropertyMap = new ModelToFormPropertyMap();
			// Copies the parent's mappings first, so each put below adds to them or overrides an
			// entry with the same key.
			toFormPropertyMap.putAll(super.getToFormPropertyMap());

			// 所属模板
			toFormPropertyMap.put("fdTemplate.fdName", "fdTemplateName");
			toFormPropertyMap.put("fdTemplate.fdId", "fdTemplateId");
			toFormPropertyMap.put("fdReceiveUnit.fdName", "fdReceiveUnitName");
			toFormPropertyMap.put("fdReceiveUnit.fdId", "fdReceiveUnitId");
			toFormPropertyMap.put("fdSigner.fdName", "fdSignerName");
			toFormPropertyMap.put("fdSigner.fdId", "fdSignerId");
			toFormPropertyMap.put("fdRecorder.fdName", "fdRecorderName");
			toFormPropertyMap.put("fdRecorder.fdId", "fdRecorderId");

			// Turns the unit list into two form fields: each unit's fdId goes to
			// fdOtherSendtoUnitsIds and its fdName to fdOtherSendtoUnitsNames, pairing the
			// colon-separated names in order.
			toFormPropertyMap.put("fdOtherSendtoUnits",
					new ModelConvertor_ModelListToString(
							"fdOtherSendtoUnitsIds:fdOtherSendtoUnitsNames",
							"fdId:fdName"));

			// The "date" type keeps only the day for this time and the two below, unlike the
			// creation time in the sign-off model.
			toFormPropertyMap.put("fdRecordTime",
					new ModelConvertor_Common("fdRecordTime")
							.setDateTimeType("date"));
			toFormPropertyMap.put("fdReceiveTime",
					new ModelConvertor_Common("fdReceiveTime")
							.setDateTimeType("date"));
			toFormPropertyMap.put("fdSignTime",
					new ModelConvertor_Common("fdSignTime")
							.setDateTimeType("date"));
		}
		return toFormPropertyMap;
	}

	/**
	 * Runs the parent's reader calculation first, then adds to the inherited authAllReaders list.
	 */
	@Override
    protected void recalculateReaderField() {
		super.recalculateReaderField();
		// The signer and recorder are added whatever the document status is, even while either is
		// still null.
		authAllReaders.add(getFdSigner());
		authAllReaders.add(getFdRecorder());
		// For status "10" the steps below are skipped, so no unit secretaries gain read access.
		if (!getDocStatus().equals("10")) {
			// 签收单位的秘书
			if (getFdReceiveUnit() != null) {
				// Joins the receiving unit's secretaries with the reader list.
				ArrayUtil.concatTwoList(getFdReceiveUnit().getFdSecretary(),
						authAllReaders);
			}

			// Needs both the inherited send-to unit and the receiving unit, since SysUnitUtil
			// resolves secretaries from the pair.
			if (getFdSendtoUnit() != null && getFdReceiveUnit() != null) {
				List secretarys = SysUnitUtil.getUnitSecretary(
						getFdSendtoUnit(), getFdReceiveUnit());
				// A null or empty result adds nothing.
				if (secretarys != null && secretarys.size() > 0) {
					ArrayUtil.concatTwoList(secretarys, authAllReaders);
				}
			}
		}
	}

	/**
	 * 删除标记，为0或null时需要建索引
	 */
	public Integer getDocDeleteFlag() {
		return docDeleteFlag;
	}

	public void setDocDeleteFlag(Integer docDeleteFlag) {
		this.docDeleteFlag = docDeleteFlag;
	}

	/**
	 * 删除时间
	 */
	public Date getDocDeleteTime() {
		return docDeleteTime;
	}

	public void setDocDeleteTime(Date docDeleteTime) {
		this.docDeleteTime = docDeleteTime;
	}

	/**
	 * 删除人
	 */
	public SysOrgPerson getDocDeleteBy() {
		return docDeleteBy;
	}

	public void setDocDeleteBy(SysOrgPerson docDeleteBy) {
		this.docDeleteBy = docDeleteBy;
	}

	/**
	 * A null flag or 0 returns true; any other value returns false, so -1 (in the recycle bin) and
	 * 1 (awaiting deletion) are both left out of the index.
	 */
	public boolean isNeedIndex() {
		if (docDeleteFlag != null && docDeleteFlag != 0) {
			return false; // 不用建索引
		}
		return true; // 要建索引
	}

	@Override
	public String getTemporaryAuthTMainClass() {
		// Returns the class name as a string literal, so renaming that class does not update this
		// value.
		return "com.selnotix.kmss.km.imissive.model.KmImissiveTempAuthReceiveMain";
	}

	/**
	 * No default; null until set.
	 */
	public String getFdIsChangePdf() {
		return fdIsChangePdf;
	}

	public void setFdIsChangePdf(String fdIsChangePdf) {
		this.fdIsChangePdf = fdIsChangePdf;
	}
}
