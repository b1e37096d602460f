/*
 * Models a feedback entry on a supervision task: its period, status, progress, difficulty, timing,
 * requirement and result. It also records the person giving the feedback and links to its
 * KmSuperviseTask and KmSuperviseMain. On top of the shared organisation fields of
 * BaseKmSuperviseModel it adds attachment, notification, workflow and relation hooks. getFormClass
 * and getToFormPropertyMap together tell the form layer which form class to fill and how each
 * field, including dates and linked objects, becomes form properties.
 */
package com.selnotix.kmss.km.supervise.model;

import com.selnotix.kmss.common.convertor.ModelConvertor_Common;
import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.km.supervise.forms.KmSuperviseBackForm;
import com.selnotix.kmss.sys.attachment.forms.AttachmentDetailsForm;
import com.selnotix.kmss.sys.attachment.model.IAttachment;
import com.selnotix.kmss.sys.lbpmservice.interfaces.ISysLbpmMainModel;
import com.selnotix.kmss.sys.lbpmservice.interfaces.LbpmProcessForm;
import com.selnotix.kmss.sys.notify.interfaces.ISysNotifyModel;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.relation.interfaces.ISysRelationMainModel;
import com.selnotix.kmss.sys.relation.model.SysRelationMain;
import com.selnotix.kmss.util.AutoHashMap;

import java.util.Date;

/**
 * 重点工作反馈 Model
 */
public class KmSuperviseBack extends BaseKmSuperviseModel implements IAttachment, 
		ISysNotifyModel, ISysLbpmMainModel, ISysRelationMainModel {
	
	public KmSuperviseBack() {
		super();
		// A new instance starts with docStatus "10" rather than null. The field has no
		// initializer, so this value is not reset after the constructor runs.
		docStatus = "10";
	}

	/**
	 * This is separate from the base class's static map. It is built once and then shared by all
	 * feedback instances.
	 */
	private static ModelToFormPropertyMap toFormPropertyMap;

	@Override
	public Class<KmSuperviseBackForm> getFormClass() {
		return KmSuperviseBackForm.class;
	}

	@Override
	public ModelToFormPropertyMap getToFormPropertyMap() {
		// This locks on this class and then, through the super call, on BaseKmSuperviseModel,
		// always in that order.
		synchronized (KmSuperviseBack.class) {
		if (toFormPropertyMap == null) {
			toFormPropertyMap = new ModelToFormPropertyMap();
			toFormPropertyMap.putAll(super.getToFormPropertyMap());
			// The four Date fields go through converters set to the datetime type instead of a
			// plain property-to-property copy.
			toFormPropertyMap.put("fdFeedbackTime", new ModelConvertor_Common(
					"fdFeedbackTime").setDateTimeType("datetime"));
			toFormPropertyMap.put("fdStartTime", new ModelConvertor_Common(
					"fdStartTime").setDateTimeType("datetime"));
			toFormPropertyMap.put("fdEndTime", new ModelConvertor_Common(
					"fdEndTime").setDateTimeType("datetime"));
			toFormPropertyMap.put("docCreateTime", new ModelConvertor_Common(
					"docCreateTime").setDateTimeType("datetime"));
			// Each linked object is flattened to an id plus a display value. For fdSupervise and
			// fdTask that display value is docSubject, not fdName.
			toFormPropertyMap.put("fdPerson.fdName", "fdPersonName");
			toFormPropertyMap.put("fdPerson.fdId", "fdPersonId");
			toFormPropertyMap.put("fdSupervise.docSubject", "fdSuperviseName");
			toFormPropertyMap.put("fdSupervise.fdId", "fdSuperviseId");
			toFormPropertyMap.put("fdTask.fdId", "fdTaskId");
			toFormPropertyMap.put("fdTask.docSubject", "fdTaskSubject");
			
		}
		return toFormPropertyMap;
		}
	}
	
	@Override
	public void recalculateFields() {
		super.recalculateFields();
	}
	
	/**
	 * 反馈周期
	 */
	private String fdBackPeriod;
	public String getFdBackPeriod() {
		return fdBackPeriod;
	}
	public void setFdBackPeriod(String fdBackPeriod) {
		this.fdBackPeriod = fdBackPeriod;
	}
	
	/**
	 * 督办状态
	 */
	private String fdStatus;
	public String getFdStatus() {
		return fdStatus;
	}
	public void setFdStatus(String fdStatus) {
		this.fdStatus = fdStatus;
	}
	
	/**
	 * 工作完成进度
	 */
	private String docProgress;
	public String getDocProgress() {
		return docProgress;
	}
	public void setDocProgress(String docProgress) {
		this.docProgress = docProgress;
	}

	/**
	 * 任务执行难易情况
	 */
	private String docDifficulty;
	public String getDocDifficulty() {
		return docDifficulty;
	}
	public void setDocDifficulty(String docDifficulty) {
		this.docDifficulty = docDifficulty;
	}

	/**
	 * 反馈类型
	 */
	private String fdType;
	public String getFdType() {
		return fdType;
	}
	public void setFdType(String fdType) {
		this.fdType = fdType;
	}
	
	/**
	 * 督办任务
	 */
	private KmSuperviseTask fdTask;
	public KmSuperviseTask getFdTask() {
		return fdTask;
	}
	public void setFdTask(KmSuperviseTask fdTask) {
		this.fdTask = fdTask;
	}

	/**
	 * 工作反馈时间
	 */
	private Date fdFeedbackTime;

	public Date getFdFeedbackTime() {
		return fdFeedbackTime;
	}
	public void setFdFeedbackTime(Date fdFeedbackTime) {
		this.fdFeedbackTime = fdFeedbackTime;
	}

	/**
	 * 当前阶段完成度(%)
	 */
	private String fdProgress;

	public String getFdProgress() {
		return fdProgress;
	}
	public void setFdProgress(String fdProgress) {
		this.fdProgress = fdProgress;
	}

	/**
	 * 开始时间
	 */
	private Date fdStartTime;

	public Date getFdStartTime() {
		return fdStartTime;
	}
	public void setFdStartTime(Date fdStartTime) {
		this.fdStartTime = fdStartTime;
	}
	
	/**
	 * 结束时间
	 */
	private Date fdEndTime;

	public Date getFdEndTime() {
		return fdEndTime;
	}
	public void setFdEndTime(Date fdEndTime) {
		this.fdEndTime = fdEndTime;
	}
	
	/**
	 * 任务要求
	 */
	private String fdRequire;

	public String getFdRequire() {
		return fdRequire;
	}
	public void setFdRequire(String fdRequire) {
		this.fdRequire = fdRequire;
	}
	
	/**
	 * 任务结果（已达成）
	 */
	private String fdResult;

	public String getFdResult() {
		return fdResult;
	}
	public void setFdResult(String fdResult) {
		this.fdResult = fdResult;
	}

	/**
	 * 文档创建时间
	 */
	private Date docCreateTime;

	/**
	 * This class keeps its own docCreateTime field, so these accessors read and write that field
	 * rather than any storage they override.
	 */
	@Override
	public Date getDocCreateTime() {
		return docCreateTime;
	}
	@Override
	public void setDocCreateTime(Date docCreateTime) {
		this.docCreateTime = docCreateTime;
	}

	/**
	 * 标题 ，保存督办任务名
	 */
	private String fdName;
	public String getFdName() {
		return fdName;
	}
	public void setFdName(String fdName) {
		this.fdName = fdName;
	}

	/**
	 * 反馈人
	 */
	private SysOrgElement fdPerson;

	public SysOrgElement getFdPerson() {
		return fdPerson;
	}
	public void setFdPerson(SysOrgElement fdPerson) {
		this.fdPerson = fdPerson;
	}

	/**
	 * 督办事项
	 */
	private KmSuperviseMain fdSupervise;

	public KmSuperviseMain getFdSupervise() {
		return fdSupervise;
	}
	public void setFdSupervise(KmSuperviseMain fdSupervise) {
		this.fdSupervise = fdSupervise;
	}
	
	/**
	 * Each instance gets its own map, built with AttachmentDetailsForm as its value class. There
	 * is no setter, so callers work on this instance in place.
	 */
	private AutoHashMap attachmentForms = new AutoHashMap(AttachmentDetailsForm.class);

	public AutoHashMap getAttachmentForms() {
		return attachmentForms;
	}

	/**
	 * 工作流 模块属性
	 */
	private LbpmProcessForm sysWfBusinessModel = new LbpmProcessForm();
	public LbpmProcessForm getSysWfBusinessModel() {
		return sysWfBusinessModel;
	}

	private String docStatus;

	@Override
	public String getDocStatus() {
		return docStatus;
	}

	@Override
	public void setDocStatus(String docStatus) {
		this.docStatus = docStatus;
	}

	private String docSubject; // 文档主题

	public String getDocSubject() {
		return docSubject;
	}

	public void setDocSubject(String docSubject) {
		this.docSubject = docSubject;
	}

	/**
	 * Always returns false, whatever the document's state.
	 */
	public Boolean getAuthReaderFlag() {
		return new Boolean(false);
	}

	// ---相关会议 和 相关文档----
	private SysRelationMain sysRelationMain = null;

	public SysRelationMain getSysRelationMain() {
		return this.sysRelationMain;
	}

	public void setSysRelationMain(SysRelationMain sysRelationMain) {
		this.sysRelationMain = sysRelationMain;
	}

	/**
	 * Starts null until a caller sets it.
	 */
	protected String relationSeparate = null;

	public String getRelationSeparate() {
		return this.relationSeparate;
	}

	public void setRelationSeparate(String relationSeparate) {
		this.relationSeparate = relationSeparate;
	}
	
}
