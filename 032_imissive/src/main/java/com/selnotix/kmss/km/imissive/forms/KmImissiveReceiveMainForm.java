/*
 * Extends the shared missive form with the fields of a received document, such as receive numbers
 * and times, the recorder, the signer, the receiving unit, other target units, the template, a
 * return opinion, a notification type and several flags. getToModelPropertyMap adds id-to-model
 * and date convertors on top of the parent's mapping and builds the map lazily, once per form
 * instance. reset clears most of these fields to null and then runs the parent's reset, though
 * some fields are left untouched.
 */
package com.selnotix.kmss.km.imissive.forms;

import com.selnotix.kmss.common.convertor.FormConvertor_Common;
import com.selnotix.kmss.common.convertor.FormConvertor_IDToModel;
import com.selnotix.kmss.common.convertor.FormConvertor_IDsToModelList;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.km.imissive.model.KmImissiveReceiveMain;
import com.selnotix.kmss.km.imissive.model.KmImissiveReceiveTemplate;
import com.selnotix.kmss.sys.number.interfaces.ISysNumberMainForm;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.recycle.forms.ISysRecycleModelForm;
import com.selnotix.kmss.sys.unit.model.KmImissiveUnit;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;

/**
 * 内部收文管理 Form
 * 
 */
public class KmImissiveReceiveMainForm extends KmImissiveMainForm implements ISysRecycleModelForm,ISysNumberMainForm {

	// 处理结果
	private String fdHandleResult;
	
	public String getFdHandleResult() {
		return fdHandleResult;
	}

	public void setFdHandleResult(String fdHandleResult) {
		this.fdHandleResult = fdHandleResult;
	}

	// 是否需要传阅批示
	private Boolean fdIsAdvice = Boolean.FALSE;

	public Boolean getFdIsAdvice() {
		return fdIsAdvice;
	}

	public void setFdIsAdvice(Boolean fdIsAdvice) {
		this.fdIsAdvice = fdIsAdvice;
	}
	
	// 是否需要签报
	private String fdNeedContent;
	// 是否公开
	private String fdDeliverType;

	public String getFdNeedContent() {
		return fdNeedContent;
	}

	public void setFdNeedContent(String fdNeedContent) {
		this.fdNeedContent = fdNeedContent;
	}

	public String getFdDeliverType() {
		return fdDeliverType;
	}

	public void setFdDeliverType(String fdDeliverType) {
		this.fdDeliverType = fdDeliverType;
	}

	private String fdDetailId;

	public String getFdDetailId() {
		return fdDetailId;
	}

	public void setFdDetailId(String fdDetailId) {
		this.fdDetailId = fdDetailId;
	}
	/**
	 * fdIsReturn starts as FALSE but reset sets it to null, whereas fdIsWriteSignOpinion starts as
	 * FALSE and reset leaves it alone.
	 */
	private Boolean fdIsReturn = Boolean.FALSE;
	private Boolean fdIsWriteSignOpinion = Boolean.FALSE;
	private String fdThirdId; // 返回第三方的正式编号
	public String getFdThirdId() {
		return fdThirdId;
	}

	public void setFdThirdId(String fdThirdId) {
		this.fdThirdId = fdThirdId;
	}

	public Boolean getFdIsReturn() {
		return fdIsReturn;
	}

	public void setFdIsReturn(Boolean fdIsReturn) {
		this.fdIsReturn = fdIsReturn;
	}

	public Boolean getFdIsWriteSignOpinion() {
		return fdIsWriteSignOpinion;
	}

	public void setFdIsWriteSignOpinion(Boolean fdIsWriteSignOpinion) {
		this.fdIsWriteSignOpinion = fdIsWriteSignOpinion;
	}

	private String fdTemplateId;

	private String fdTemplateName;

	public String getFdTemplateId() {
		return fdTemplateId;
	}

	public void setFdTemplateId(String fdTemplateId) {
		this.fdTemplateId = fdTemplateId;
	}

	public String getFdTemplateName() {
		return fdTemplateName;
	}

	public void setFdTemplateName(String fdTemplateName) {
		this.fdTemplateName = fdTemplateName;
	}

	/**
	 * 收文文号
	 */
	private String fdReceiveDocNum = null;

	/**
	 * 来文时间
	 */
	private String fdReceiveTime = null;

	/**
	 * 收文编号
	 */
	private String fdReceiveNum = null;

	/**
	 * 登记人---基本信息
	 */
	private String fdRecorderId = null;

	/**
	 * The names of the recorder, signer and receiving unit have no entry in the property map; only
	 * their ids are converted.
	 */
	private String fdRecorderName = null;

	/**
	 * 登记时间
	 */
	private String fdRecordTime = null;

	/**
	 * 签收人---基本信息 
	 */
	private String fdSignerId = null;

	private String fdSignerName = null;

	/**
	 * 签收时间
	 */
	private String fdSignTime = null;

	/**
	 * 收文状态
	 */
	private String fdReceiveStatus = null;
	
	/**
	 * 收文外部分发单位
	 */
	protected String fdOutSendto;
	
	public String getFdOutSendto() {
		return fdOutSendto;
	}

	public void setFdOutSendto(String fdOutSendto) {
		this.fdOutSendto = fdOutSendto;
	}
	/**
	 * 是否分发
	 */
	protected Integer fdShareNum;

	/**
	 * 接收单位---基本信息 
	 */
	protected String fdReceiveUnitId = null;

	protected String fdReceiveUnitName = null;

	/**
	 * The ids string is what the property map converts, while the names string beside it has no
	 * entry there.
	 */
	protected String fdOtherSendtoUnitsIds = null;

	protected String fdOtherSendtoUnitsNames = null;

	/**
	 * 退回意见
	 */
	protected String fdReturnOpinion = null;
	/**
	 * 消息提醒，是否提醒
	 */
	private String fdNotifyType = null;

	/**
	 * An instance field, not static, so each form builds its own map on first use. reset does not
	 * clear it, so the map once built is reused for the life of the instance.
	 */
	private FormToModelPropertyMap toModelPropertyMap;
	
	public String getFdReceiveTime() {
		return fdReceiveTime;
	}

	public void setFdReceiveTime(String fdReceiveTime) {
		this.fdReceiveTime = fdReceiveTime;
	}

	public String getFdReceiveNum() {
		return this.fdReceiveNum;
	}

	public void setFdReceiveNum(String fdReceiveNum) {
		this.fdReceiveNum = fdReceiveNum;
	}

	public String getFdRecordTime() {
		return this.fdRecordTime;
	}

	public void setFdRecordTime(String fdRecordTime) {
		this.fdRecordTime = fdRecordTime;
	}

	public String getFdReceiveStatus() {
		return this.fdReceiveStatus;
	}

	public void setFdReceiveStatus(String fdReceiveStatus) {
		this.fdReceiveStatus = fdReceiveStatus;
	}

	public Integer getFdShareNum() {
		return fdShareNum;
	}

	public void setFdShareNum(Integer fdShareNum) {
		this.fdShareNum = fdShareNum;
	}

	public String getFdReceiveUnitId() {
		return this.fdReceiveUnitId;
	}

	public void setFdReceiveUnitId(String fdReceiveUnitId) {
		this.fdReceiveUnitId = fdReceiveUnitId;
	}

	public String getFdReceiveUnitName() {
		return this.fdReceiveUnitName;
	}

	public String getFdOtherSendtoUnitsIds() {
		return this.fdOtherSendtoUnitsIds;
	}

	public void setFdOtherSendtoUnitsIds(String fdOtherSendtoUnitsIds) {
		this.fdOtherSendtoUnitsIds = fdOtherSendtoUnitsIds;
	}

	public String getFdOtherSendtoUnitsNames() {
		return this.fdOtherSendtoUnitsNames;
	}

	public void setFdOtherSendtoUnitsNames(String fdOtherSendtoUnitsNames) {
		this.fdOtherSendtoUnitsNames = fdOtherSendtoUnitsNames;
	}

	public void setFdReceiveUnitName(String fdReceiveUnitName) {
		this.fdReceiveUnitName = fdReceiveUnitName;
	}

	public String getFdRecorderId() {
		return this.fdRecorderId;
	}

	public void setFdRecorderId(String fdRecorderId) {
		this.fdRecorderId = fdRecorderId;
	}

	public String getFdRecorderName() {
		return this.fdRecorderName;
	}

	public void setFdRecorderName(String fdRecorderName) {
		this.fdRecorderName = fdRecorderName;
	}

	
	public String getFdReceiveDocNum() {
		return fdReceiveDocNum;
	}

	public void setFdReceiveDocNum(String fdReceiveDocNum) {
		this.fdReceiveDocNum = fdReceiveDocNum;
	}

	@Override
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		// fdHandleResult, fdIsAdvice, fdIsWriteSignOpinion, fdThirdId, docDeleteFlag and
		// fdIsChangePdf are not assigned here and keep their values through reset.
		this.fdNeedContent = null;
		this.fdDeliverType = null;
		this.fdDetailId = null;
		this.fdIsReturn = null;
		this.fdTemplateId = null;
		this.fdTemplateName = null;
		this.fdReceiveDocNum = null;
		this.fdReceiveTime = null;
		this.fdReceiveNum = null;
		this.fdRecordTime = null;
		this.fdReceiveStatus = null;
		this.fdShareNum = null;
		this.fdReceiveUnitId = null;
		this.fdOtherSendtoUnitsIds = null;
		this.fdOtherSendtoUnitsNames = null;
		this.fdOutSendto=null;
		this.fdReceiveUnitName = null;
		this.fdRecorderId = null;
		this.fdRecorderName = null;
		this.fdSignerName = null;
		this.fdSignerId = null;
		this.fdSignTime = null;
		this.fdReturnOpinion = null;
		this.fdNotifyType = null;
		// The parent's reset runs only after this form's own fields are cleared.
		super.reset(mapping, request);
	}

	@Override
	public Class getModelClass() {
		return KmImissiveReceiveMain.class;
	}

	@Override
	public FormToModelPropertyMap getToModelPropertyMap() {
		if (toModelPropertyMap == null) {
			toModelPropertyMap = new FormToModelPropertyMap();
			// The parent's entries are copied first and the receive-specific entries are added
			// after them, so any convertor the parent registered for a field not named below still
			// applies.
			toModelPropertyMap.putAll(super.getToModelPropertyMap());
			// Turns the ids string into the list property fdOtherSendtoUnits, which holds
			// KmImissiveUnit models.
			toModelPropertyMap.put("fdOtherSendtoUnitsIds",
					new FormConvertor_IDsToModelList("fdOtherSendtoUnits",
							KmImissiveUnit.class));
			// fdTemplateId, fdReceiveUnitId, fdSignerId and fdRecorderId each become a single
			// model reference on the property named without the Id suffix: a
			// KmImissiveReceiveTemplate, a KmImissiveUnit, and a SysOrgElement for each of the two
			// people.
			toModelPropertyMap.put("fdTemplateId",
					new FormConvertor_IDToModel("fdTemplate",
							KmImissiveReceiveTemplate.class));
			toModelPropertyMap.put("fdReceiveUnitId",
					new FormConvertor_IDToModel("fdReceiveUnit",KmImissiveUnit.class));
			toModelPropertyMap.put("fdSignerId",
					new FormConvertor_IDToModel("fdSigner",
							SysOrgElement.class));
			toModelPropertyMap.put("fdRecorderId",
					new FormConvertor_IDToModel("fdRecorder",
							SysOrgElement.class));
			// Each of the three time strings, fdRecordTime, fdReceiveTime and fdSignTime, gets a
			// common convertor whose date-time type is set to "date".
			toModelPropertyMap.put("fdRecordTime", new FormConvertor_Common(
			"fdRecordTime").setDateTimeType("date"));
			toModelPropertyMap.put("fdReceiveTime", new FormConvertor_Common(
			"fdReceiveTime").setDateTimeType("date"));
			toModelPropertyMap.put("fdSignTime", new FormConvertor_Common(
			"fdSignTime").setDateTimeType("date"));
		}
		return toModelPropertyMap;
	}

	public String getFdSignerId() {
		return fdSignerId;
	}

	public void setFdSignerId(String fdSignerId) {
		this.fdSignerId = fdSignerId;
	}

	public String getFdSignerName() {
		return fdSignerName;
	}

	public void setFdSignerName(String fdSignerName) {
		this.fdSignerName = fdSignerName;
	}

	public String getFdSignTime() {
		return fdSignTime;
	}

	public void setFdSignTime(String fdSignTime) {
		this.fdSignTime = fdSignTime;
	}

	public String getFdReturnOpinion() {
		return fdReturnOpinion;
	}

	public void setFdReturnOpinion(String fdReturnOpinion) {
		this.fdReturnOpinion = fdReturnOpinion;
	}

	public String getFdNotifyType() {
		return fdNotifyType;
	}

	public void setFdNotifyType(String fdNotifyType) {
		this.fdNotifyType = fdNotifyType;
	}
	
	/**
	 * docDeleteFlag and fdIsChangePdf are left out of both reset and the explicit entries of the
	 * property map.
	 */
	private Integer docDeleteFlag;

	public Integer getDocDeleteFlag() {
		return docDeleteFlag;
	}

	public void setDocDeleteFlag(Integer docDeleteFlag) {
		this.docDeleteFlag = docDeleteFlag;
	}
	
	private String fdIsChangePdf;

	public String getFdIsChangePdf() {
		return fdIsChangePdf;
	}

	public void setFdIsChangePdf(String fdIsChangePdf) {
		this.fdIsChangePdf = fdIsChangePdf;
	}
	
}
