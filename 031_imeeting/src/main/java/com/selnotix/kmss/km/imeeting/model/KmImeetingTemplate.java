/*
 * Holds plain values (name, subject, period type, notice days, remarks), references to org
 * elements and a category, two element lists, and the mechanism fields such as sysWfTemplateModels
 * and sysNumberMainMappModel. The getters required by the implemented interfaces return the stored
 * fields as they are, and the setters store what they are given, with no copying or checks.
 * getToFormPropertyMap tells the form conversion how to flatten references and lists into id and
 * name properties. KmImeetingSchemeTemplate reuses all of this and changes only the form class.
 * fdIsAvailable starts TRUE and fdNeedMultiRes FALSE.
 */
package com.selnotix.kmss.km.imeeting.model;

import com.selnotix.kmss.common.convertor.ModelConvertor_ModelListToString;
import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.IBaseTemplateModel;
import com.selnotix.kmss.km.imeeting.forms.KmImeetingTemplateForm;
import com.selnotix.kmss.kms.multidoc.interfaces.IKmsMultidocSubsideModel;
import com.selnotix.kmss.kms.multidoc.model.KmsMultidocSubside;
import com.selnotix.kmss.sys.agenda.interfaces.ISysAgendaCategoryModel;
import com.selnotix.kmss.sys.agenda.model.SysAgendaCategory;
import com.selnotix.kmss.sys.category.model.SysCategoryMain;
import com.selnotix.kmss.sys.lbpmservice.support.model.LbpmTemplate;
import com.selnotix.kmss.sys.news.interfaces.ISysNewsPublishCategoryModel;
import com.selnotix.kmss.sys.notify.interfaces.SysNotifyRemindCategoryContextModel;
import com.selnotix.kmss.sys.number.interfaces.ISysNumberModel;
import com.selnotix.kmss.sys.number.model.SysNumberMainMapp;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.sys.right.interfaces.ExtendAuthTmpModel;
import com.selnotix.kmss.sys.rule.model.ISysRuleTemplateModel;
import com.selnotix.kmss.sys.rule.model.SysRuleTemplate;
import com.selnotix.kmss.sys.workflow.interfaces.ISysWfTemplateModel;
import com.selnotix.kmss.sys.xform.interfaces.ISysFormTemplateModel;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Meeting template: the defaults a meeting of its category starts with. The mechanisms it carries (workflow templates, news publish
 * categories, numbering, agenda category, knowledge filing, rules, form templates) match the
 * interfaces of KmImeetingTemplateForm.
 */
public class KmImeetingTemplate extends ExtendAuthTmpModel implements IBaseTemplateModel,
		ISysWfTemplateModel, ISysNewsPublishCategoryModel, ISysNumberModel,
		ISysAgendaCategoryModel, IKmsMultidocSubsideModel, ISysRuleTemplateModel,
		ISysFormTemplateModel {

	private static final long serialVersionUID = 1L;

	protected String fdName;

	public String getFdName() {
		return fdName;
	}

	public void setFdName(String fdName) {
		this.fdName = fdName;
	}

	/**
	 * Starts as TRUE, so a template built in code counts as available until setFdIsAvailable says
	 * otherwise; a null passed in is stored as is.
	 */
	protected Boolean fdIsAvailable = Boolean.TRUE;

	public Boolean getFdIsAvailable() {
		return fdIsAvailable;
	}

	public void setFdIsAvailable(Boolean fdIsAvailable) {
		this.fdIsAvailable = fdIsAvailable;
	}

	/**
	 * fdOrder is a nullable Integer with no default; nothing here compares or sorts by it.
	 */
	protected Integer fdOrder;

	public Integer getFdOrder() {
		return fdOrder;
	}

	public void setFdOrder(Integer fdOrder) {
		this.fdOrder = fdOrder;
	}

	protected String docSubject;

	public String getDocSubject() {
		return docSubject;
	}

	public void setDocSubject(String docSubject) {
		this.docSubject = docSubject;
	}

	/**
	 * 周期性会议类型
	 */
	protected Integer fdPeriodType;

	public Integer getFdPeriodType() {
		return fdPeriodType;
	}

	public void setFdPeriodType(Integer fdPeriodType) {
		this.fdPeriodType = fdPeriodType;
	}

	/**
	 * 每周/月开会
	 */
	protected String fdHoldTime;

	public String getFdHoldTime() {
		return fdHoldTime;
	}

	public void setFdHoldTime(String fdHoldTime) {
		this.fdHoldTime = fdHoldTime;
	}

	/**
	 * 提前通知天数
	 */
	protected Integer fdNotifyDay;

	public Integer getFdNotifyDay() {
		return fdNotifyDay;
	}

	public void setFdNotifyDay(Integer fdNotifyDay) {
		this.fdNotifyDay = fdNotifyDay;
	}

	protected String fdRemark;

	public String getFdRemark() {
		return fdRemark;
	}

	public void setFdRemark(String fdRemark) {
		this.fdRemark = fdRemark;
	}

	protected String fdSummaryContent;

	public String getFdSummaryContent() {
		return fdSummaryContent;
	}

	public void setFdSummaryContent(String fdSummaryContent) {
		this.fdSummaryContent = fdSummaryContent;
	}

	/**
	 * Kept as a String; this class neither parses nor checks its format.
	 */
	protected String syncDataToCalendarTime;

	public String getSyncDataToCalendarTime() {
		return syncDataToCalendarTime;
	}

	public void setSyncDataToCalendarTime(String syncDataToCalendarTime) {
		this.syncDataToCalendarTime = syncDataToCalendarTime;
	}

	/**
	 * A free string, unlike the element list fdAttendPersons, and it gets no converter entry in
	 * getToFormPropertyMap.
	 */
	protected String fdOtherAttendPerson;

	public String getFdOtherAttendPerson() {
		return fdOtherAttendPerson;
	}

	public void setFdOtherAttendPerson(String fdOtherAttendPerson) {
		this.fdOtherAttendPerson = fdOtherAttendPerson;
	}

	/**
	 * The category and the org references below reach the form only as id and name pairs, through
	 * the .fdId and .fdName entries of getToFormPropertyMap.
	 */
	protected SysCategoryMain docCategory;

	public SysCategoryMain getDocCategory() {
		return docCategory;
	}

	public void setDocCategory(SysCategoryMain docCategory) {
		this.docCategory = docCategory;
	}

	/**
	 * fdEmcee is typed SysOrgPerson, while docDept, fdSummaryInputPerson, fdHost and docAlteror
	 * accept any SysOrgElement.
	 */
	protected SysOrgPerson fdEmcee;

	public SysOrgPerson getFdEmcee() {
		return fdEmcee;
	}

	public void setFdEmcee(SysOrgPerson fdEmcee) {
		this.fdEmcee = fdEmcee;
	}

	protected SysOrgElement docDept;

	public SysOrgElement getDocDept() {
		return docDept;
	}

	public void setDocDept(SysOrgElement docDept) {
		this.docDept = docDept;
	}

	protected SysOrgElement fdSummaryInputPerson;

	public SysOrgElement getFdSummaryInputPerson() {
		return fdSummaryInputPerson;
	}

	public void setFdSummaryInputPerson(SysOrgElement fdSummaryInputPerson) {
		this.fdSummaryInputPerson = fdSummaryInputPerson;
	}

	protected SysOrgElement fdHost;

	public SysOrgElement getFdHost() {
		return fdHost;
	}

	public void setFdHost(SysOrgElement fdHost) {
		this.fdHost = fdHost;
	}

	/**
	 * Raw List starting empty, so the getter never yields null unless null is set; the converter
	 * in getToFormPropertyMap reads fdId and fdName from each element.
	 */
	protected List fdAttendPersons = new ArrayList();

	public List getFdAttendPersons() {
		return fdAttendPersons;
	}

	public void setFdAttendPersons(List fdAttendPersons) {
		this.fdAttendPersons = fdAttendPersons;
	}

	protected SysOrgElement docAlteror;

	public SysOrgElement getDocAlteror() {
		return docAlteror;
	}

	public void setDocAlteror(SysOrgElement docAlteror) {
		this.docAlteror = docAlteror;
	}

	protected Date docAlterTime;

	public Date getDocAlterTime() {
		return docAlterTime;
	}

	public void setDocAlterTime(Date docAlterTime) {
		this.docAlterTime = docAlterTime;
	}

	/**
	 * Also a raw List starting empty and flattened by its own converter into docPropertyIds and
	 * docPropertyNames.
	 */
	protected List docProperties = new ArrayList();

	public List getDocProperties() {
		return docProperties;
	}

	public void setDocProperties(List docProperties) {
		this.docProperties = docProperties;
	}

	/**
	 * Id and name of the vote category are two independent strings; nothing here keeps them in
	 * step, and neither has a form map entry.
	 */
	protected String fdVoteCategoryId;

	public String getFdVoteCategoryId() {
		return fdVoteCategoryId;
	}

	public void setFdVoteCategoryId(String fdVoteCategoryId) {
		this.fdVoteCategoryId = fdVoteCategoryId;
	}

	protected String fdVoteCategoryName;

	public String getFdVoteCategoryName() {
		return fdVoteCategoryName;
	}

	public void setFdVoteCategoryName(String fdVoteCategoryName) {
		this.fdVoteCategoryName = fdVoteCategoryName;
	}

	/**
	 * Starts as FALSE, unlike docUseXform below, which has no default and stays null until set.
	 */
	protected Boolean fdNeedMultiRes = Boolean.FALSE;

	public Boolean getFdNeedMultiRes() {
		return fdNeedMultiRes;
	}

	public void setFdNeedMultiRes(Boolean fdNeedMultiRes) {
		this.fdNeedMultiRes = fdNeedMultiRes;
	}

	/**
	 * fdSignEnable is a String, not a Boolean, so its values are whatever callers store.
	 */
	protected String fdSignEnable;

	public String getFdSignEnable() {
		return fdSignEnable;
	}

	public void setFdSignEnable(String fdSignEnable) {
		this.fdSignEnable = fdSignEnable;
	}

	protected String fdExtFilePath;

	public String getFdExtFilePath() {
		return fdExtFilePath;
	}

	public void setFdExtFilePath(String fdExtFilePath) {
		this.fdExtFilePath = fdExtFilePath;
	}

	protected Boolean docUseXform;

	public Boolean getDocUseXform() {
		return docUseXform;
	}

	public void setDocUseXform(Boolean docUseXform) {
		this.docUseXform = docUseXform;
	}

	protected String docXform;

	public String getDocXform() {
		return docXform;
	}

	public void setDocXform(String docXform) {
		this.docXform = docXform;
	}

	/**
	 * The mechanism lists from here on start null, unlike fdAttendPersons and docProperties, so
	 * callers must handle a null before iterating.
	 */
	protected List<LbpmTemplate> sysWfTemplateModels;

	public List<LbpmTemplate> getSysWfTemplateModels() {
		return sysWfTemplateModels;
	}

	public void setSysWfTemplateModels(List<LbpmTemplate> sysWfTemplateModels) {
		this.sysWfTemplateModels = sysWfTemplateModels;
	}

	protected List sysNewsPublishCategorys;

	public List getSysNewsPublishCategorys() {
		return sysNewsPublishCategorys;
	}

	public void setSysNewsPublishCategorys(List sysNewsPublishCategorys) {
		this.sysNewsPublishCategorys = sysNewsPublishCategorys;
	}

	/**
	 * Single mechanism references likewise stay null until set.
	 */
	protected SysNumberMainMapp sysNumberMainMappModel;

	public SysNumberMainMapp getSysNumberMainMappModel() {
		return sysNumberMainMappModel;
	}

	public void setSysNumberMainMappModel(SysNumberMainMapp sysNumberMainMappModel) {
		this.sysNumberMainMappModel = sysNumberMainMappModel;
	}

	protected SysAgendaCategory sysAgendaCategory;

	public SysAgendaCategory getSysAgendaCategory() {
		return sysAgendaCategory;
	}

	public void setSysAgendaCategory(SysAgendaCategory sysAgendaCategory) {
		this.sysAgendaCategory = sysAgendaCategory;
	}

	protected SysNotifyRemindCategoryContextModel sysNotifyRemindCategoryContextModel;

	public SysNotifyRemindCategoryContextModel getSysNotifyRemindCategoryContextModel() {
		return sysNotifyRemindCategoryContextModel;
	}

	public void setSysNotifyRemindCategoryContextModel(SysNotifyRemindCategoryContextModel sysNotifyRemindCategoryContextModel) {
		this.sysNotifyRemindCategoryContextModel = sysNotifyRemindCategoryContextModel;
	}

	protected List<SysRuleTemplate> sysRuleTemplates;

	public List<SysRuleTemplate> getSysRuleTemplates() {
		return sysRuleTemplates;
	}

	public void setSysRuleTemplates(List<SysRuleTemplate> sysRuleTemplates) {
		this.sysRuleTemplates = sysRuleTemplates;
	}

	protected List sysFormTemplateModels;

	public List getSysFormTemplateModels() {
		return sysFormTemplateModels;
	}

	public void setSysFormTemplateModels(List sysFormTemplateModels) {
		this.sysFormTemplateModels = sysFormTemplateModels;
	}

	protected KmsMultidocSubside kmsMultidocSubside;

	@Override
	public KmsMultidocSubside getKmsMultidocSubSide() {
		return kmsMultidocSubside;
	}

	@Override
	public void setKmsMultidocSubside(KmsMultidocSubside kmsMultidocSubside) {
		this.kmsMultidocSubside = kmsMultidocSubside;
	}

	/**
	 * KmImeetingSchemeTemplate overrides this one method, so scheme templates report a different
	 * form class while every field stays shared.
	 */
	@Override
	public Class getFormClass() {
		return KmImeetingTemplateForm.class;
	}

	/**
	 * Private and static, so one map serves every instance of this class and of
	 * KmImeetingSchemeTemplate, which inherits getToFormPropertyMap without overriding it.
	 */
	private static ModelToFormPropertyMap toFormPropertyMap;

	@Override
	public ModelToFormPropertyMap getToFormPropertyMap() {
		// Built on the first call only; later calls return the same object, so edits made to the
		// returned map are seen by every later caller.
		if (toFormPropertyMap == null) {
			toFormPropertyMap = new ModelToFormPropertyMap();
			// Base entries go in first, so each put below replaces any base entry with the same
			// key rather than being replaced by it.
			toFormPropertyMap.putAll(super.getToFormPropertyMap());
			// Each pair maps a model property path to a form property: a category with fdId c1 and
			// fdName Rooms gives the form docCategoryId c1 and docCategoryName Rooms.
			toFormPropertyMap.put("docCategory.fdId", "docCategoryId");
			toFormPropertyMap.put("docCategory.fdName", "docCategoryName");
			toFormPropertyMap.put("docCreator.fdId", "docCreatorId");
			toFormPropertyMap.put("docCreator.fdName", "docCreatorName");
			toFormPropertyMap.put("docAlteror.fdId", "docAlterorId");
			toFormPropertyMap.put("docAlteror.fdName", "docAlterorName");
			toFormPropertyMap.put("fdEmcee.fdId", "fdEmceeId");
			toFormPropertyMap.put("fdEmcee.fdName", "fdEmceeName");
			toFormPropertyMap.put("docDept.fdId", "docDeptId");
			toFormPropertyMap.put("docDept.fdName", "docDeptName");
			toFormPropertyMap.put("fdSummaryInputPerson.fdId", "fdSummaryInputPersonId");
			toFormPropertyMap.put("fdSummaryInputPerson.fdName", "fdSummaryInputPersonName");
			toFormPropertyMap.put("fdHost.fdId", "fdHostId");
			toFormPropertyMap.put("fdHost.fdName", "fdHostName");
			// A converter instead of a plain name: its two colon-separated strings pair the form
			// properties fdAttendPersonIds and fdAttendPersonNames with the element properties
			// fdId and fdName, position by position.
			toFormPropertyMap.put("fdAttendPersons", new ModelConvertor_ModelListToString(
					"fdAttendPersonIds:fdAttendPersonNames", "fdId:fdName"));
			toFormPropertyMap.put("docProperties", new ModelConvertor_ModelListToString(
					"docPropertyIds:docPropertyNames", "fdId:fdName"));
		}
		return toFormPropertyMap;
	}
}
