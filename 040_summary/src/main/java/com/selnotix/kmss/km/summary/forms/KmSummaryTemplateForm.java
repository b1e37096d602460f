/*
 * Carries a summary template's fields between the web layer and KmSummaryTemplate as strings; for
 * example, fdNotifyDay is held as "1" where the model holds an Integer. reset puts in the defaults
 * for a new template and names the user from UserUtil.getUser() as creator. getToModelPropertyMap
 * tells the conversion which fields to skip and how to turn notifier ids into organisation
 * elements. The workflow template forms and the relation form are created with the form and
 * exposed only through getters. reset empties the workflow map rather than replacing it.
 */
package com.selnotix.kmss.km.summary.forms;

import com.selnotix.kmss.common.convertor.FormConvertor_IDsToModelList;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.km.summary.model.KmSummaryTemplate;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.relation.forms.SysRelationMainForm;
import com.selnotix.kmss.sys.relation.interfaces.ISysRelationMainForm;
import com.selnotix.kmss.sys.right.interfaces.ExtendAuthTmpForm;
import com.selnotix.kmss.sys.workflow.base.forms.SysWfTemplateForm;
import com.selnotix.kmss.sys.workflow.interfaces.ISysWfTemplateForm;
import com.selnotix.kmss.util.AutoHashMap;
import com.selnotix.kmss.util.DateUtil;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.UserUtil;

import java.util.Date;

import javax.servlet.http.HttpServletRequest;

import com.selnotix.kmss.web.action.ActionMapping;

/**
 * 总结模板 Form
 * 
 */
public class KmSummaryTemplateForm extends ExtendAuthTmpForm implements
		ISysWfTemplateForm, ISysRelationMainForm {
	private static final long serialVersionUID = 19755311211726089L;

	private String fdName = null;

	private String fdPeriod = null;

	private String fdOrder = null;

	private String fdIsEdit = null;

	private String fdIsNotify = null;

	private String fdNotifyDay = null;

	private String fdNotifyType = null;

	/**
	 * Holds ids that getToModelPropertyMap turns into the model's fdNotifiers list of
	 * SysOrgElement objects, rather than copying them as a plain string.
	 */
	private String fdNotifierIds = null;

	private String fdNotifierNames = null;

	private String docCreatorName = null;

	/**
	 * Holds formatted text for display. getToModelPropertyMap marks it as not converted, as it
	 * does docAlterTime, so the model's timestamps are left to the DAO.
	 */
	private String docCreateTime = null;

	private String docAlterorName = null;

	private String docAlterTime = null;

	private String fdSummaryTemplate = null;

	private String fdSummaryDescription = null;

	private String fdPlanTemplate = null;

	private String fdPlanDescription = null;

	private String authNotReaderFlag = null;

	public String getFdName() {
		return fdName;
	}

	public void setFdName(String fdName) {
		this.fdName = fdName;
	}

	public String getFdPeriod() {
		return fdPeriod;
	}

	public void setFdPeriod(String fdPeriod) {
		this.fdPeriod = fdPeriod;
	}

	public String getFdOrder() {
		return fdOrder;
	}

	public void setFdOrder(String fdOrder) {
		this.fdOrder = fdOrder;
	}

	public String getFdIsEdit() {
		return fdIsEdit;
	}

	public void setFdIsEdit(String fdIsEdit) {
		this.fdIsEdit = fdIsEdit;
	}

	public String getFdIsNotify() {
		return fdIsNotify;
	}

	public void setFdIsNotify(String fdIsNotify) {
		this.fdIsNotify = fdIsNotify;
	}

	public String getFdNotifyDay() {
		return fdNotifyDay;
	}

	public void setFdNotifyDay(String fdNotifyDay) {
		this.fdNotifyDay = fdNotifyDay;
	}

	public String getFdNotifyType() {
		return fdNotifyType;
	}

	public void setFdNotifyType(String fdNotifyType) {
		this.fdNotifyType = fdNotifyType;
	}

	public String getFdNotifierIds() {
		return fdNotifierIds;
	}

	public void setFdNotifierIds(String fdNotifierIds) {
		this.fdNotifierIds = fdNotifierIds;
	}

	public String getFdNotifierNames() {
		return fdNotifierNames;
	}

	public void setFdNotifierNames(String fdNotifierNames) {
		this.fdNotifierNames = fdNotifierNames;
	}

	public String getDocCreatorName() {
		return docCreatorName;
	}

	public void setDocCreatorName(String docCreatorName) {
		this.docCreatorName = docCreatorName;
	}

	public String getDocCreateTime() {
		return docCreateTime;
	}

	public void setDocCreateTime(String docCreateTime) {
		this.docCreateTime = docCreateTime;
	}

	public String getDocAlterorName() {
		return docAlterorName;
	}

	public void setDocAlterorName(String docAlterorName) {
		this.docAlterorName = docAlterorName;
	}

	public String getDocAlterTime() {
		return docAlterTime;
	}

	public void setDocAlterTime(String docAlterTime) {
		this.docAlterTime = docAlterTime;
	}

	public String getFdSummaryTemplate() {
		return fdSummaryTemplate;
	}

	public void setFdSummaryTemplate(String fdSummaryTemplate) {
		this.fdSummaryTemplate = fdSummaryTemplate;
	}

	public String getFdSummaryDescription() {
		return fdSummaryDescription;
	}

	public void setFdSummaryDescription(String fdSummaryDescription) {
		this.fdSummaryDescription = fdSummaryDescription;
	}

	public String getFdPlanTemplate() {
		return fdPlanTemplate;
	}

	public void setFdPlanTemplate(String fdPlanTemplate) {
		this.fdPlanTemplate = fdPlanTemplate;
	}

	public String getFdPlanDescription() {
		return fdPlanDescription;
	}

	public void setFdPlanDescription(String fdPlanDescription) {
		this.fdPlanDescription = fdPlanDescription;
	}

	public String getAuthNotReaderFlag() {
		return authNotReaderFlag;
	}

	public void setAuthNotReaderFlag(String authNotReaderFlag) {
		this.authNotReaderFlag = authNotReaderFlag;
	}

	/**
	 * Restores the defaults for a blank template: the edit, notify and reader flags become
	 * "false", the notify day becomes "1", and the creator and creation time are taken from the
	 * current user and clock.
	 */
	@Override
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		this.fdName = null;
		this.fdPeriod = null;
		this.fdOrder = null;
		this.fdIsEdit = "false";
		this.fdIsNotify = "false";
		this.fdNotifyDay = "1";
		this.fdNotifyType = null;
		this.fdNotifierIds = null;
		this.fdNotifierNames = null;
		// getUser() must return a user here, because getFdName() is called on it without a null
		// check.
		this.docCreatorName = UserUtil.getUser().getFdName();
		// The pattern comes from the resource key date.format.datetime, so the displayed time
		// follows whatever pattern that key holds.
		this.docCreateTime = DateUtil.convertDateToString(new Date(),
				ResourceUtil.getString("date.format.datetime"));
		this.docAlterorName = null;
		this.docAlterTime = null;
		this.fdSummaryTemplate = null;
		this.fdSummaryDescription = null;
		this.fdPlanTemplate = null;
		this.fdPlanDescription = null;
		this.authNotReaderFlag = "false";
		// The map is cleared rather than reassigned, so anyone holding the result of
		// getSysWfTemplateForms() still refers to the live map.
		sysWfTemplateForms.clear();
		// This form's own fields are reset first, and the inherited fields are reset last by the
		// superclass.
		super.reset(mapping, request);
	}

	/**
	 * Names the model this form converts to. KmSummaryTemplate.getFormClass points back here,
	 * which pairs the two classes.
	 */
	public Class<KmSummaryTemplate> getModelClass() {
		return KmSummaryTemplate.class;
	}

	/**
	 * This map is shared by every instance. It is built on the first call to getToModelPropertyMap
	 * and then reused unchanged.
	 */
	private static FormToModelPropertyMap toModelPropertyMap;

	@Override
	public FormToModelPropertyMap getToModelPropertyMap() {
		if (toModelPropertyMap == null) {
			toModelPropertyMap = new FormToModelPropertyMap();
			// Starts from the inherited mapping so the superclass's rules still apply, then adds
			// this form's exceptions on top.
			toModelPropertyMap.putAll(super.getToModelPropertyMap());
			toModelPropertyMap.addNoConvertProperty("docCreateTime");
			toModelPropertyMap.addNoConvertProperty("docAlterTime");
			// Maps form property fdNotifierIds to model property fdNotifiers by building a list of
			// SysOrgElement from the ids. This mirrors the fdNotifiers entry in
			// KmSummaryTemplate.getToFormPropertyMap.
			toModelPropertyMap.put("fdNotifierIds",
					new FormConvertor_IDsToModelList("fdNotifiers",
							SysOrgElement.class));
		}
		return toModelPropertyMap;
	}

	/**
	 * Holds the workflow template sub-forms in an AutoHashMap typed with SysWfTemplateForm. The
	 * same instance lives for the whole form.
	 */
	private AutoHashMap sysWfTemplateForms = new AutoHashMap(
			SysWfTemplateForm.class);

	public AutoHashMap getSysWfTemplateForms() {
		return sysWfTemplateForms;
	}

	// 关联机制
	private SysRelationMainForm sysRelationMainForm = new SysRelationMainForm();

	public SysRelationMainForm getSysRelationMainForm() {
		return sysRelationMainForm;
	}
}
