/*
 * Carries the data of a KmSuperviseBack record through the web layer: dates, progress, results,
 * and references to a person, a KmSuperviseMain record and a KmSuperviseTask. It also holds
 * attachment, workflow and relation sub-forms. It builds on the base supervise form, extending its
 * reset and conversion map rather than replacing them. Its conversion map copies the base map,
 * adds datetime conversion for three time fields and id converters for three references, and lists
 * docCreateTime as a no-convert property. reset rebuilds the attachment map and clears this form's
 * fields before the base clears the shared unit and person fields.
 */
package com.selnotix.kmss.km.supervise.forms;

import com.selnotix.kmss.common.convertor.FormConvertor_Common;
import com.selnotix.kmss.common.convertor.FormConvertor_IDToModel;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.km.supervise.model.KmSuperviseBack;
import com.selnotix.kmss.km.supervise.model.KmSuperviseMain;
import com.selnotix.kmss.km.supervise.model.KmSuperviseTask;
import com.selnotix.kmss.sys.attachment.forms.AttachmentDetailsForm;
import com.selnotix.kmss.sys.attachment.forms.IAttachmentForm;
import com.selnotix.kmss.sys.lbpmservice.interfaces.ISysLbpmMainForm;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.relation.forms.SysRelationMainForm;
import com.selnotix.kmss.sys.relation.interfaces.ISysRelationMainForm;
import com.selnotix.kmss.sys.workflow.interfaces.SysWfBusinessForm;
import com.selnotix.kmss.util.AutoHashMap;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;

/**
 * Meets the attachment, lbpm and relation form interfaces by holding one map or sub-form for each,
 * returned by the matching getter.
 */
public class KmSuperviseBackForm extends BaseKmSuperviseForm implements IAttachmentForm, ISysLbpmMainForm, ISysRelationMainForm {
	/**
	 * This class's own static map, separate from the base class's private map of the same name. It
	 * is built once from the base map and then returned for every instance.
	 */
	private static FormToModelPropertyMap toModelPropertyMap;

	/**
	 * Kept as text; the map gives it a converter of type "datetime" on its way to the model, as it
	 * does for fdStartTime and fdEndTime.
	 */
	private String fdFeedbackTime;

	/**
	 * Read through getFdProgress, which stores and returns "0" while this is null.
	 */
	private String fdProgress;

	private String fdStartTime;

	private String fdEndTime;

	private String fdRequire;

	private String fdResult;

	/**
	 * Registered with addNoConvertProperty in the map rather than given a converter like the other
	 * time fields.
	 */
	private String docCreateTime;

	private String fdName;

	private String fdPersonId;

	private String fdPersonName;

	private String fdSuperviseId;

	private String fdSuperviseName;
	
	private String docStatus;
	
	private String docSubject;
	
	private String fdBackPeriod;
	
	private String fdStageTarget;
	
	private String fdStatus;
	
	private String docProgress;
	
	private String docDifficulty;
	
	private String fdType;
	
	private String fdTaskId;
	
	private String fdTaskSubject;
	
	private String fdBackType;
	
	private String isUndertake;
	
	private String fdBackDay;
	
	private String fdSysUnitEnable;

	public String getFdSysUnitEnable() {
		return fdSysUnitEnable;
	}

	public void setFdSysUnitEnable(String fdSysUnitEnable) {
		this.fdSysUnitEnable = fdSysUnitEnable;
	}
	
	/**
	 * AutoHashMap is constructed with AttachmentDetailsForm as its entry class. reset replaces the
	 * whole map, so attachment entries from a previous use are dropped.
	 */
	private AutoHashMap attachmentForms = new AutoHashMap(AttachmentDetailsForm.class);

	/**
	 * Clears this class's fields first and calls the base reset last. That base call in turn
	 * clears the unit, sponsor, lead and liaison fields before its own parent runs.
	 */
	@Override
	public void reset(ActionMapping mapping,
			HttpServletRequest request) {

		// A new map rather than clearing the old one, so any holder of the old map still sees its
		// previous entries.
		attachmentForms = new AutoHashMap(AttachmentDetailsForm.class);

		this.fdFeedbackTime = null;

		this.fdProgress = null;

		this.fdStartTime = null;

		this.fdEndTime = null;

		this.fdRequire = null;

		this.fdResult = null;

		this.docCreateTime = null;

		this.fdName = null;

		this.fdPersonId = null;

		this.fdPersonName = null;

		this.fdSuperviseId = null;

		this.fdSuperviseName = null;
		
		this.fdBackPeriod = null;
		
		this.fdStageTarget = null;
		
		this.fdStatus = null;
		
		this.docProgress = null;
		
		this.docDifficulty = null;
		
		this.fdType = null;
		
		this.fdTaskId = null;
		
		this.fdTaskSubject = null;
		
		this.fdBackType = null;
		
		this.fdBackDay = null;
		
		this.docSubject = null;
		
		this.isUndertake = null;
		
		super.reset(mapping, request);
	}

	/**
	 * Names the model class that this form's conversion fills.
	 */
	@Override
	public Class<KmSuperviseBack> getModelClass() {
		return KmSuperviseBack.class;
	}

	/**
	 * Built on the first call by copying the base map, so every unit and person converter from the
	 * base applies here too; the entries below are then added on top.
	 */
	@Override
	public FormToModelPropertyMap getToModelPropertyMap() {
		if (toModelPropertyMap == null) {
			toModelPropertyMap = new FormToModelPropertyMap();
			toModelPropertyMap.putAll(super.getToModelPropertyMap());
			toModelPropertyMap.put("fdFeedbackTime",
					new FormConvertor_Common("fdFeedbackTime")
							.setDateTimeType("datetime"));
			toModelPropertyMap.put("fdStartTime", new FormConvertor_Common(
					"fdStartTime").setDateTimeType("datetime"));
			toModelPropertyMap.put("fdEndTime", new FormConvertor_Common(
					"fdEndTime").setDateTimeType("datetime"));
			// Only docCreateTime is registered as no-convert; the other three time fields get
			// datetime converters.
			toModelPropertyMap.addNoConvertProperty("docCreateTime");
			// fdPersonId becomes a SysOrgElement, so it is not limited to persons, unlike the base
			// fdSponsorId, which is a SysOrgPerson. fdSuperviseId and fdTaskId below link the
			// record to its KmSuperviseMain and KmSuperviseTask.
			toModelPropertyMap.put("fdPersonId", new FormConvertor_IDToModel(
					"fdPerson", SysOrgElement.class));
			toModelPropertyMap.put("fdSuperviseId", new FormConvertor_IDToModel(
					"fdSupervise", KmSuperviseMain.class));
			toModelPropertyMap.put("fdTaskId", new FormConvertor_IDToModel(
					"fdTask", KmSuperviseTask.class));
		}
		return toModelPropertyMap;
	}
	
	

 
	public String getIsUndertake() {
		return isUndertake;
	}

	public void setIsUndertake(String isUndertake) {
		this.isUndertake = isUndertake;
	}

	public String getDocSubject() {
		return docSubject;
	}

	public void setDocSubject(String docSubject) {
		this.docSubject = docSubject;
	}

	public String getFdBackDay() {
		return fdBackDay;
	}

	public void setFdBackDay(String fdBackDay) {
		this.fdBackDay = fdBackDay;
	}

	public String getFdTaskSubject() {
		return fdTaskSubject;
	}

	public void setFdTaskSubject(String fdTaskSubject) {
		this.fdTaskSubject = fdTaskSubject;
	}
	
	

	public String getFdBackType() {
		return fdBackType;
	}

	public void setFdBackType(String fdBackType) {
		this.fdBackType = fdBackType;
	}

	public String getFdBackPeriod() {
		return fdBackPeriod;
	}

	public void setFdBackPeriod(String fdBackPeriod) {
		this.fdBackPeriod = fdBackPeriod;
	}

	public String getFdStageTarget() {
		return fdStageTarget;
	}

	public void setFdStageTarget(String fdStageTarget) {
		this.fdStageTarget = fdStageTarget;
	}

	public String getFdStatus() {
		return fdStatus;
	}

	public void setFdStatus(String fdStatus) {
		this.fdStatus = fdStatus;
	}

	public String getDocProgress() {
		return docProgress;
	}

	public void setDocProgress(String docProgress) {
		this.docProgress = docProgress;
	}

	public String getDocDifficulty() {
		return docDifficulty;
	}

	public void setDocDifficulty(String docDifficulty) {
		this.docDifficulty = docDifficulty;
	}

	public String getFdType() {
		return fdType;
	}

	public void setFdType(String fdType) {
		this.fdType = fdType;
	}

	public String getFdTaskId() {
		return fdTaskId;
	}

	public void setFdTaskId(String fdTaskId) {
		this.fdTaskId = fdTaskId;
	}

	public String getFdFeedbackTime() {
		return this.fdFeedbackTime;
	}

	public void setFdFeedbackTime(String fdFeedbackTime) {
		this.fdFeedbackTime = fdFeedbackTime;
	}

	/**
	 * A null value is replaced by "0" through setFdProgress and stored, so later reads get "0" as
	 * well. After reset nulls the field, the next read stores "0" again.
	 */
	public String getFdProgress() {
		if (fdProgress == null) {
			setFdProgress("0");
		}
		return this.fdProgress;
	}

	public void setFdProgress(String fdProgress) {
		this.fdProgress = fdProgress;
	}

	public String getFdStartTime() {
		return this.fdStartTime;
	}

	public void setFdStartTime(String fdStartTime) {
		this.fdStartTime = fdStartTime;
	}

	public String getFdEndTime() {
		return this.fdEndTime;
	}

	public void setFdEndTime(String fdEndTime) {
		this.fdEndTime = fdEndTime;
	}

	public String getFdRequire() {
		return this.fdRequire;
	}

	public void setFdRequire(String fdRequire) {
		this.fdRequire = fdRequire;
	}

	public String getFdResult() {
		return this.fdResult;
	}

	public void setFdResult(String fdResult) {
		this.fdResult = fdResult;
	}

	public String getDocCreateTime() {
		return this.docCreateTime;
	}

	public void setDocCreateTime(String docCreateTime) {
		this.docCreateTime = docCreateTime;
	}

	public String getFdName() {
		return this.fdName;
	}

	public void setFdName(String fdName) {
		this.fdName = fdName;
	}

	public String getFdPersonId() {
		return this.fdPersonId;
	}

	public void setFdPersonId(String fdPersonId) {
		this.fdPersonId = fdPersonId;
	}

	public String getFdPersonName() {
		return this.fdPersonName;
	}

	public void setFdPersonName(String fdPersonName) {
		this.fdPersonName = fdPersonName;
	}

	public String getFdSuperviseId() {
		return this.fdSuperviseId;
	}

	public void setFdSuperviseId(String fdSuperviseId) {
		this.fdSuperviseId = fdSuperviseId;
	}

	public String getFdSuperviseName() {
		return this.fdSuperviseName;
	}

	public void setFdSuperviseName(String fdSuperviseName) {
		this.fdSuperviseName = fdSuperviseName;
	}

	
	/**
	 * Returns the map itself, so callers read or add attachment entries in place. After reset it
	 * is a different map from the one returned before.
	 */
	public AutoHashMap getAttachmentForms() {
		return this.attachmentForms;
	}

	/**
	 * Both sub-forms are created along with the form. No method here reassigns them, so their
	 * getters return the same instances on every call.
	 */
	private SysWfBusinessForm sysWfBusinessForm = new SysWfBusinessForm();

	private SysRelationMainForm sysRelationMainForm = new SysRelationMainForm();

	@Override
	public SysWfBusinessForm getSysWfBusinessForm() {
		return sysWfBusinessForm;
	}
	
	/**
	 * Implements the lbpm form interface's status accessor with a plain field.
	 */
	@Override
	public String getDocStatus() {	
		return docStatus;
	}

	@Override
	public void setDocStatus(String docStatus) {
		this.docStatus = docStatus;		
	}
	
	public SysRelationMainForm getSysRelationMainForm() {
		return sysRelationMainForm;
	}

}
