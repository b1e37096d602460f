/*
 * Holds the request-bound values of a meeting scheme template and turns them into a
 * KmImeetingSchemeTemplate. Nearly every field is a String, ids, flags and times included, and its
 * getter and setter only store it. Beside the fields sit nested forms and AutoHashMaps typed by
 * other modules' forms (workflow, xform, rule, news, number, agenda, notify, multidoc). reset
 * returns most fields to fixed defaults and empties three of those maps before the parent reset
 * runs, so a reused instance does not carry them into the next binding. getToModelPropertyMap, one
 * static map shared by all instances, tells conversion which id strings become model references or
 * lists.
 */
package com.selnotix.kmss.km.imeeting.forms;

import com.selnotix.kmss.common.convertor.FormConvertor_IDToModel;
import com.selnotix.kmss.common.convertor.FormConvertor_IDsToModelList;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.km.imeeting.model.KmImeetingSchemeTemplate;
import com.selnotix.kmss.kms.multidoc.forms.KmsMultidocSubsideForm;
import com.selnotix.kmss.kms.multidoc.interfaces.IKmsMultidocSubsideForm;
import com.selnotix.kmss.sys.agenda.forms.SysAgendaCategoryForm;
import com.selnotix.kmss.sys.agenda.interfaces.ISysAgendaCategoryForm;
import com.selnotix.kmss.sys.category.model.SysCategoryMain;
import com.selnotix.kmss.sys.category.model.SysCategoryProperty;
import com.selnotix.kmss.sys.news.forms.SysNewsPublishCategoryForm;
import com.selnotix.kmss.sys.news.interfaces.ISysNewsPublishCategoryForm;
import com.selnotix.kmss.sys.notify.interfaces.SysNotifyRemindCategoryContextForm;
import com.selnotix.kmss.sys.number.forms.SysNumberMainMappForm;
import com.selnotix.kmss.sys.number.interfaces.ISysNumberForm;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.sys.right.interfaces.ExtendAuthTmpForm;
import com.selnotix.kmss.sys.rule.forms.ISysRuleTemplateForm;
import com.selnotix.kmss.sys.rule.forms.SysRuleTemplateForm;
import com.selnotix.kmss.sys.vote.forms.IVoteCategoryForm;
import com.selnotix.kmss.sys.workflow.base.forms.SysWfTemplateForm;
import com.selnotix.kmss.sys.workflow.interfaces.ISysWfTemplateForm;
import com.selnotix.kmss.sys.xform.base.forms.SysFormTemplateForm;
import com.selnotix.kmss.sys.xform.interfaces.ISysFormTemplateForm;
import com.selnotix.kmss.util.AutoHashMap;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;

public class KmImeetingSchemeTemplateForm extends ExtendAuthTmpForm
		implements ISysWfTemplateForm, ISysNewsPublishCategoryForm,
		ISysNumberForm, ISysAgendaCategoryForm, IVoteCategoryForm,
		IKmsMultidocSubsideForm, ISysRuleTemplateForm, ISysFormTemplateForm {

	private static final long serialVersionUID = -6618853280716455411L;

	protected String fdName = null;

	public String getFdName() {
		return fdName;
	}

	public void setFdName(String fdName) {
		this.fdName = fdName;
	}

	/**
	 * Starts as the string "true", and reset writes "true" back, so the value stays "true"
	 * whenever a request leaves the field out.
	 */
	private String fdIsAvailable = "true";

	public String getFdIsAvailable() {
		return fdIsAvailable;
	}

	public void setFdIsAvailable(String fdIsAvailable) {
		this.fdIsAvailable = fdIsAvailable;
	}

	protected String fdOrder = null;

	public String getFdOrder() {
		return fdOrder;
	}

	public void setFdOrder(String fdOrder) {
		this.fdOrder = fdOrder;
	}

	protected String docSubject = null;
	

	
	public String getDocSubject() {
		return docSubject;
	}

	public void setDocSubject(String docSubject) {
		this.docSubject = docSubject;
	}

	/**
	 * Null on a freshly built instance, but reset sets it to "5", so after reset the field holds
	 * "5" unless the request supplies its own value.
	 */
	protected String fdPeriodType = null;

	public String getFdPeriodType() {
		return this.fdPeriodType;
	}

	public void setFdPeriodType(String fdPeriodType) {
		this.fdPeriodType = fdPeriodType;
	}

	protected String fdHoldTime = null;

	public String getFdHoldTime() {
		return this.fdHoldTime;
	}

	public void setFdHoldTime(String fdHoldTime) {
		this.fdHoldTime = fdHoldTime;
	}

	/**
	 * Same pattern as fdPeriodType: null at construction, "1" after reset.
	 */
	protected String fdNotifyDay = null;

	public String getFdNotifyDay() {
		return this.fdNotifyDay;
	}

	public void setFdNotifyDay(String fdNotifyDay) {
		this.fdNotifyDay = fdNotifyDay;
	}

	protected String fdRemark = null;

	public String getFdRemark() {
		return this.fdRemark;
	}

	public void setFdRemark(String fdRemark) {
		this.fdRemark = fdRemark;
	}

	
	private String fdSummaryContent = null;

	public String getFdSummaryContent() {
		return fdSummaryContent;
	}

	public void setFdSummaryContent(String fdSummaryContent) {
		this.fdSummaryContent = fdSummaryContent;
	}

	/**
	 * Only docCreatorId takes part in conversion, where it becomes the docCreator reference. The
	 * name and time strings get no entry in this class's map.
	 */
	private String docCreatorId = null;
	private String docCreatorName = null;
	private String docCreateTime = null;

	public String getDocCreatorId() {
		return docCreatorId;
	}

	public void setDocCreatorId(String docCreatorId) {
		this.docCreatorId = docCreatorId;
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

	protected String syncDataToCalendarTime = null;

	public String getSyncDataToCalendarTime() {
		return this.syncDataToCalendarTime;
	}

	public void setSyncDataToCalendarTime(String syncDataToCalendarTime) {
		this.syncDataToCalendarTime = syncDataToCalendarTime;
	}

	protected String fdOtherAttendPerson = null;

	public String getFdOtherAttendPerson() {
		return this.fdOtherAttendPerson;
	}
	
	public void setFdOtherAttendPerson(String fdOtherAttendPerson) {
		this.fdOtherAttendPerson = fdOtherAttendPerson;
	}

	protected String docCategoryId = null;

	public String getDocCategoryId() {
		return docCategoryId;
	}

	public void setDocCategoryId(String docCategoryId) {
		this.docCategoryId = docCategoryId;
	}

	protected String docCategoryName = null;

	public String getDocCategoryName() {
		return docCategoryName;
	}

	public void setDocCategoryName(String docCategoryName) {
		this.docCategoryName = docCategoryName;
	}

	protected String authReaderFlag = null;
	/**
	 * fdEmceeId is converted to a SysOrgPerson, while the other person ids here are converted to
	 * SysOrgElement.
	 */
	protected String fdEmceeId;
	protected String fdEmceeName;

	public String getAuthReaderFlag() {
		return authReaderFlag;
	}

	public void setAuthReaderFlag(String authReaderFlag) {
		this.authReaderFlag = authReaderFlag;
	}

	public String getFdEmceeId() {
		return fdEmceeId;
	}

	public void setFdEmceeId(String fdEmceeId) {
		this.fdEmceeId = fdEmceeId;
	}

	public String getFdEmceeName() {
		return fdEmceeName;
	}

	public void setFdEmceeName(String fdEmceeName) {
		this.fdEmceeName = fdEmceeName;
	}

	protected String docDeptId = null;

	public String getDocDeptId() {
		return docDeptId;
	}

	public void setDocDeptId(String docDeptId) {
		this.docDeptId = docDeptId;
	}

	protected String docDeptName = null;

	public String getDocDeptName() {
		return docDeptName;
	}

	public void setDocDeptName(String docDeptName) {
		this.docDeptName = docDeptName;
	}

	protected String fdSummaryInputPersonId = null;

	public String getFdSummaryInputPersonId() {
		return fdSummaryInputPersonId;
	}

	public void setFdSummaryInputPersonId(String fdSummaryInputPersonId) {
		this.fdSummaryInputPersonId = fdSummaryInputPersonId;
	}

	protected String fdSummaryInputPersonName = null;

	public String getFdSummaryInputPersonName() {
		return fdSummaryInputPersonName;
	}

	public void setFdSummaryInputPersonName(String fdSummaryInputPersonName) {
		this.fdSummaryInputPersonName = fdSummaryInputPersonName;
	}

	protected String fdHostId = null;

	public String getFdHostId() {
		return fdHostId;
	}

	public void setFdHostId(String fdHostId) {
		this.fdHostId = fdHostId;
	}

	protected String fdHostName = null;

	public String getFdHostName() {
		return fdHostName;
	}

	public void setFdHostName(String fdHostName) {
		this.fdHostName = fdHostName;
	}

	/**
	 * One string holds several ids, and FormConvertor_IDsToModelList turns it into the
	 * fdAttendPersons list. The matching names string gets no conversion entry.
	 */
	protected String fdAttendPersonIds = null;

	public String getFdAttendPersonIds() {
		return fdAttendPersonIds;
	}

	public void setFdAttendPersonIds(String fdAttendPersonIds) {
		this.fdAttendPersonIds = fdAttendPersonIds;
	}

	protected String fdAttendPersonNames = null;

	public String getFdAttendPersonNames() {
		return fdAttendPersonNames;
	}

	public void setFdAttendPersonNames(String fdAttendPersonNames) {
		this.fdAttendPersonNames = fdAttendPersonNames;
	}
	
	/**
	 * The three alteror fields are absent from both reset and this class's conversion map, so a
	 * reused instance keeps them until a later bind overwrites them.
	 */
	private String docAlterorId;

	public String getDocAlterorId() {
		return docAlterorId;
	}

	public void setDocAlterorId(String docAlterorId) {
		this.docAlterorId = docAlterorId;

	}
	private String docAlterorName;

	public String getDocAlterorName() {
		return docAlterorName;
	}

	public void setDocAlterorName(String docAlterorName) {
		this.docAlterorName = docAlterorName;

	}
	private String docAlterTime;
	
	public String getDocAlterTime() {
		return docAlterTime;
	}

	public void setDocAlterTime(String docAlterTime) {
		this.docAlterTime = docAlterTime;

	}
	
	// 关联属性
	private String docPropertyIds = null;
	/**
	 * docPropertyIds becomes the docProperties list of SysCategoryProperty in
	 * getToModelPropertyMap; the names string gets no conversion entry.
	 */
	private String docPropertyNames = null;

	public String getDocPropertyIds() {
		return docPropertyIds;
	}

	public void setDocPropertyIds(String docPropertyIds) {
		this.docPropertyIds = docPropertyIds;
	}

	public String getDocPropertyNames() {
		return this.docPropertyNames;
	}

	public void setDocPropertyNames(String docPropertyNames) {
		this.docPropertyNames = docPropertyNames;
	}
	private String fdVoteCategoryId = null;
	
	public String getFdVoteCategoryId() {
		return fdVoteCategoryId;
	}
	
	public void setFdVoteCategoryId(String fdVoteCategoryId) {
		this.fdVoteCategoryId = fdVoteCategoryId;
	}
	
	private String fdVoteCategoryName = null;

	/**
	 * Shared by every instance of this form. getToModelPropertyMap builds it completely the first
	 * time it is needed and publishes it only when it is full.
	 */
	private static volatile FormToModelPropertyMap toModelPropertyMap;

	public String getFdVoteCategoryName() {
		return fdVoteCategoryName;
	}
	public void setFdVoteCategoryName(String fdVoteCategoryName) {
		this.fdVoteCategoryName = fdVoteCategoryName;
	}
	
	/**
	 * Restores this class's own fields first, then hands off to the parent reset.
	 */
	@Override
	public void reset(ActionMapping mapping,
			HttpServletRequest request) {
		fdName = null;
		fdOrder = null;
		docSubject=null;
		// These non-null defaults mean a bind that omits fdPeriodType or fdNotifyDay still leaves
		// a value in place, "5" and "1" respectively.
		fdPeriodType = "5";
		fdHoldTime = null;
		fdNotifyDay = "1";
		fdRemark = null;
		syncDataToCalendarTime = null;
		fdOtherAttendPerson = null;
		docCategoryId = null;
		docCategoryName = null;
		
		docCreatorId = null;;
		docCreatorName = null;
		docCreateTime = null;
		authReaderFlag = null;
		// These three auth fields are declared in the parent form; they are cleared here alongside
		// this class's own fields.
		authAttNocopy = null;
		authAttNodownload = null;
		authAttNoprint = null;
		fdEmceeId = null;
		fdEmceeName = null;
		docDeptId = null;
		docDeptName = null;
		fdSummaryInputPersonId = null;
		fdSummaryInputPersonName = null;
		fdHostId = null;
		fdHostName = null;
		fdAttendPersonIds = null;
		fdAttendPersonNames = null;
		fdSummaryContent = null;
		docPropertyIds = null;
		docPropertyNames = null;
		fdVoteCategoryId = null;
		fdVoteCategoryName = null;
		// Same value as the field initializer, so a reset instance and a new one agree on this
		// flag.
		fdIsAvailable = "true";
		// Only the workflow, xform and rule maps are emptied. The news map, the nested number,
		// agenda, notify and multidoc forms, fdNeedMultiRes and fdExtFilePath are not touched
		// here.
		sysWfTemplateForms.clear();
		sysFormTemplateForms.clear();
		sysRuleTemplateForms.clear();
		super.reset(mapping, request);
	}

	/**
	 * Uses a raw Class, unlike KmImeetingSeatPlanForm, which returns Class<KmImeetingSeatPlan>.
	 */
	public Class getModelClass() {
		return KmImeetingSchemeTemplate.class;
	}

	/**
	 * Checks the static field, and only when it is null builds a full local map before assigning
	 * it. Two threads arriving together may each build one, but each builds the same entries, and
	 * any map a caller receives is already complete.
	 */
	@Override
	public FormToModelPropertyMap getToModelPropertyMap() {
		if (toModelPropertyMap == null) {
			FormToModelPropertyMap map = new FormToModelPropertyMap();
			// The parent entries go in first, so any key put below replaces a parent entry of the
			// same name.
			map.putAll(super.getToModelPropertyMap());
			// Example: the form's docCategoryId string becomes the model's docCategory property, a
			// SysCategoryMain found by that id.
			map.put("docCategoryId", new FormConvertor_IDToModel(
					"docCategory", SysCategoryMain.class));
			map.put("docCreatorId",
					new FormConvertor_IDToModel("docCreator",
							SysOrgElement.class));
			map.put("fdEmceeId", new FormConvertor_IDToModel(
					"fdEmcee", SysOrgPerson.class));
			map.put("docDeptId", new FormConvertor_IDToModel(
					"docDept", SysOrgElement.class));
			map.put("fdSummaryInputPersonId", new FormConvertor_IDToModel(
													"fdSummaryInputPerson", SysOrgElement.class));
			map.put("fdHostId", new FormConvertor_IDToModel(
					"fdHost", SysOrgElement.class));
			// Example: fdAttendPersonIds does not map to a single object. It becomes the
			// fdAttendPersons list, one SysOrgElement per id.
			map.put("fdAttendPersonIds",
					new FormConvertor_IDsToModelList("fdAttendPersons",
							SysOrgElement.class));
			map.put("docPropertyIds",
					new FormConvertor_IDsToModelList("docProperties",
							SysCategoryProperty.class));
			// This assignment comes after every put, so other threads never see a partly filled
			// map through the volatile field.
			toModelPropertyMap = map;
			
		}
		return toModelPropertyMap;
	}

	/**
	 * Created once per instance and never replaced, since there is no setter; reset empties it
	 * rather than reassigning it.
	 */
	private AutoHashMap sysWfTemplateForms = new AutoHashMap(
			SysWfTemplateForm.class);

	public AutoHashMap getSysWfTemplateForms() {
		return sysWfTemplateForms;
	}

	private AutoHashMap sysNewsPublishCategoryForms = new AutoHashMap(
			SysNewsPublishCategoryForm.class);

	public AutoHashMap getSysNewsPublishCategoryForms() {
		return sysNewsPublishCategoryForms;
	}

	/**
	 * The nested single forms are built eagerly. Their getters return a non-null object unless a
	 * setter has been passed null.
	 */
	private SysNumberMainMappForm sysNumberMainMappForm = new SysNumberMainMappForm();

	public SysNumberMainMappForm getSysNumberMainMappForm() {
		return this.sysNumberMainMappForm;
	}

	public void setSysNumberMainMappForm(
			SysNumberMainMappForm sysNumberMainMappForm) {
		this.sysNumberMainMappForm = sysNumberMainMappForm;
	}

	private SysAgendaCategoryForm sysAgendaCategoryForm = new SysAgendaCategoryForm();

	public SysAgendaCategoryForm getSysAgendaCategoryForm() {
		return sysAgendaCategoryForm;
	}

	public void setSysAgendaCategoryForm(
			SysAgendaCategoryForm sysAgendaCategoryForm) {
		this.sysAgendaCategoryForm = sysAgendaCategoryForm;
	}
	
	private SysNotifyRemindCategoryContextForm sysNotifyRemindCategoryContextForm = new SysNotifyRemindCategoryContextForm();
	
	

	public SysNotifyRemindCategoryContextForm getSysNotifyRemindCategoryContextForm() {
		return sysNotifyRemindCategoryContextForm;
	}

	public void setSysNotifyRemindCategoryContextForm(
			SysNotifyRemindCategoryContextForm sysNotifyRemindCategoryContextForm) {
		this.sysNotifyRemindCategoryContextForm = sysNotifyRemindCategoryContextForm;
	}

	/**
	 * Always returns the constant "2", whatever state the form holds.
	 */
	public String getAuthReaderNoteFlag() {
		return "2";
	}
	
	//是否多版本
	private String fdNeedMultiRes = "false";
	/**
	 * Defaults to "false" here, and reset does not touch it.
	 */
	public String getFdNeedMultiRes() {
		return fdNeedMultiRes;
	}
	public void setFdNeedMultiRes(String fdNeedMultiRes) {
		this.fdNeedMultiRes = fdNeedMultiRes;
	}

	private KmsMultidocSubsideForm kmsMultidocSubsideForm = new KmsMultidocSubsideForm();
	public KmsMultidocSubsideForm getKmsMultidocSubsideForm() {
		return kmsMultidocSubsideForm;
	}
	public void setKmsMultidocSubsideForm(
			KmsMultidocSubsideForm kmsMultidocSubsideForm) {
		this.kmsMultidocSubsideForm = kmsMultidocSubsideForm;
	}
	
	
	public AutoHashMap getSysRuleTemplateForms() {
		return this.sysRuleTemplateForms;
	}

	/**
	 * Declared after its getter, but like every instance initializer it runs during construction,
	 * before any method can be called.
	 */
	private AutoHashMap sysRuleTemplateForms = new AutoHashMap(
			SysRuleTemplateForm.class);
	
	private AutoHashMap sysFormTemplateForms = new AutoHashMap(
			SysFormTemplateForm.class);

	public AutoHashMap getSysFormTemplateForms() {
		return this.sysFormTemplateForms;
	}
	
	/**
	 * No default, no reset and no conversion entry in this class; it is only stored and returned.
	 */
	private String fdExtFilePath;

	/**
	 * @param fdExtFilePath
	 *            the fdExtFilePath to set
	 */
	public void setFdExtFilePath(String fdExtFilePath) {
		this.fdExtFilePath = fdExtFilePath;
	}
	
	/**
	 * @return the fdExtFilePath
	 */
	public String getFdExtFilePath() {
		return fdExtFilePath;
	}
	
}
