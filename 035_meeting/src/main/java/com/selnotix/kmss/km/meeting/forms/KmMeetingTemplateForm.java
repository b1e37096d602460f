/*
 * Form bean for a meeting template. Every input arrives as a String property, and most ids are
 * paired with a display-name property. getToModelPropertyMap tells the form framework which id
 * properties become entity references or entity lists on KmMeetingTemplate. That conversion map is
 * static: it is built on the first request from the superclass map plus this class's entries, then
 * shared by all instances. reset restores defaults, clears the workflow template sub-forms and
 * then defers to the superclass reset.
 */
package com.selnotix.kmss.km.meeting.forms;

import com.selnotix.kmss.common.convertor.FormConvertor_IDToModel;
import com.selnotix.kmss.common.convertor.FormConvertor_IDsToModelList;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.km.meeting.model.KmMeetingTemplate;
import com.selnotix.kmss.km.meeting.model.KmMeetingresInfo;
import com.selnotix.kmss.sys.category.model.SysCategoryMain;
import com.selnotix.kmss.sys.category.model.SysCategoryProperty;
import com.selnotix.kmss.sys.news.forms.SysNewsPublishCategoryForm;
import com.selnotix.kmss.sys.news.interfaces.ISysNewsPublishCategoryForm;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.sys.right.interfaces.ExtendAuthTmpForm;
import com.selnotix.kmss.sys.workflow.base.forms.SysWfTemplateForm;
import com.selnotix.kmss.sys.workflow.interfaces.ISysWfTemplateForm;
import com.selnotix.kmss.util.AutoHashMap;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import com.selnotix.kmss.web.action.ActionMapping;

/**
 * 会议模版 Form
 */
public class KmMeetingTemplateForm extends ExtendAuthTmpForm implements ISysWfTemplateForm,
		ISysNewsPublishCategoryForm {

	private static final long serialVersionUID = -1078358052992521602L;

	/**
	 * Holds the category id, which the conversion map turns into the docCategory reference; the
	 * matching docCategoryName has no map entry and is kept only for display.
	 */
	private String docCategoryId = null;

	private String docCategoryName = null;

	private String fdName = null;

	private String fdOrder = null;

	private String docSubject = null;

	/**
	 * Reset to "5" rather than null, so a fresh form starts with that period type selected.
	 */
	private String fdPeriodType = null;

	/**
	 * Reset to an empty string instead of null, unlike the other text fields.
	 */
	private String fdHoldTime = null;

	private String fdNotifyDay = null;

	private String fdEmceeId = null;

	private String fdEmceeName = null;

	private String fdHostId = null;

	private String fdHostName = null;

	private String docContent = null;

	private String fdSummaryInputPersonId = null;

	private String fdSummaryInputPersonName = null;

	private String fdRemark = null;

	private String fdHoldPlaceId = null;

	private String fdHoldPlaceName = null;

	private String fdOtherEmcee = null;

	private String fdOtherHost = null;

	private String fdOtherAttendPerson = null;

	private String fdOtherHoldPlace = null;

	private String docCreatorId = null;

	private String docCreatorName = null;

	private String docCreateTime = null;

	/**
	 * A single string carrying several resource ids, which the map expands into the
	 * fdResourceInfos list of KmMeetingresInfo; the Names field alongside it is not converted.
	 */
	private String fdResourceInfoIds = null;

	private String fdResourceInfoNames = null;

	private String docPostIds = null;

	private String docPostNames = null;

	private String docPropertyIds = null;

	private String docPropertyNames = null;

	private String fdTmpAttendIds = null;

	private String fdTmpAttendNames = null;

	/**
	 * Starts as an empty ArrayList when the form is constructed, but reset sets it to null, so
	 * code reading it after a reset must handle null until setMeetingResourceList is called.
	 */
	private List MeetingResourceList = new ArrayList();

	private String fdOtherReaderIds = null;

	private String fdOtherReaderNames = null;

	/**
	 * fdSummaryType and fdIsNeedSummary are kept as strings; reset sets both to "true", so an
	 * untouched form defaults to that value for each.
	 */
	private String fdSummaryType = null;

	private String fdIsNeedSummary = null;

	private String fdSummaryContent = null;

	/**
	 * Static, so one map serves every instance; it stays null until the first
	 * getToModelPropertyMap call fills it.
	 */
	private static FormToModelPropertyMap formToModelPropertyMap;

	public String getDocPostIds() {
		return docPostIds;
	}

	public void setDocPostIds(String docPostIds) {
		this.docPostIds = docPostIds;
	}

	public String getDocPostNames() {
		return docPostNames;
	}

	public void setDocPostNames(String docPostNames) {
		this.docPostNames = docPostNames;
	}

	public String getDocPropertyIds() {
		return docPropertyIds;
	}

	public void setDocPropertyIds(String docPropertyIds) {
		this.docPropertyIds = docPropertyIds;
	}

	public String getDocPropertyNames() {
		return docPropertyNames;
	}

	public void setDocPropertyNames(String docPropertyNames) {
		this.docPropertyNames = docPropertyNames;
	}

	public String getFdTmpAttendIds() {
		return fdTmpAttendIds;
	}

	public void setFdTmpAttendIds(String fdTmpAttendIds) {
		this.fdTmpAttendIds = fdTmpAttendIds;
	}

	public String getFdTmpAttendNames() {
		return fdTmpAttendNames;
	}

	public void setFdTmpAttendNames(String fdTmpAttendNames) {
		this.fdTmpAttendNames = fdTmpAttendNames;
	}

	/**
	 * Only delegates to the superclass; the defaults that matter are applied later by reset, not
	 * here.
	 */
	public KmMeetingTemplateForm() {
		super();
	}

	public String getDocCategoryId() {
		return docCategoryId;
	}

	public void setDocCategoryId(String docCategoryId) {
		this.docCategoryId = docCategoryId;
	}

	public String getFdName() {
		return fdName;
	}

	public void setFdName(String fdName) {
		this.fdName = fdName;
	}

	public String getFdOrder() {
		return fdOrder;
	}

	public void setFdOrder(String fdOrder) {
		this.fdOrder = fdOrder;
	}

	public String getDocSubject() {
		return docSubject;
	}

	public void setDocSubject(String docSubject) {
		this.docSubject = docSubject;
	}

	public String getFdPeriodType() {
		return fdPeriodType;
	}

	public void setFdPeriodType(String fdPeriodType) {
		this.fdPeriodType = fdPeriodType;
	}

	public String getFdHoldTime() {
		return fdHoldTime;
	}

	public void setFdHoldTime(String fdHoldTime) {
		this.fdHoldTime = fdHoldTime;
	}

	public String getFdNotifyDay() {
		return fdNotifyDay;
	}

	public void setFdNotifyDay(String fdNotifyDay) {
		this.fdNotifyDay = fdNotifyDay;
	}

	public String getFdEmceeId() {
		return fdEmceeId;
	}

	public void setFdEmceeId(String fdEmceeId) {
		this.fdEmceeId = fdEmceeId;
	}

	public String getFdHostId() {
		return fdHostId;
	}

	public void setFdHostId(String fdHostId) {
		this.fdHostId = fdHostId;
	}

	public String getDocContent() {
		return docContent;
	}

	public void setDocContent(String docContent) {
		this.docContent = docContent;
	}

	public String getFdRemark() {
		return fdRemark;
	}

	public void setFdRemark(String fdRemark) {
		this.fdRemark = fdRemark;
	}

	public String getFdHoldPlaceId() {
		return fdHoldPlaceId;
	}

	public void setFdHoldPlaceId(String fdHoldPlaceId) {
		this.fdHoldPlaceId = fdHoldPlaceId;
	}

	public String getFdOtherAttendPerson() {
		return fdOtherAttendPerson;
	}

	public void setFdOtherAttendPerson(String fdOtherAttendPerson) {
		this.fdOtherAttendPerson = fdOtherAttendPerson;
	}

	public String getFdOtherHoldPlace() {
		return fdOtherHoldPlace;
	}

	public void setFdOtherHoldPlace(String fdOtherHoldPlace) {
		this.fdOtherHoldPlace = fdOtherHoldPlace;
	}

	public String getDocCreatorId() {
		return docCreatorId;
	}

	public void setDocCreatorId(String docCreatorId) {
		this.docCreatorId = docCreatorId;
	}

	public String getDocCreateTime() {
		return docCreateTime;
	}

	public void setDocCreateTime(String docCreateTime) {
		this.docCreateTime = docCreateTime;
	}

	/**
	 * Builds the map once: the superclass entries are copied, then each id property is bound to a
	 * convertor given the model property name and entity class. Single ids use
	 * FormConvertor_IDToModel, and multi-id strings use FormConvertor_IDsToModelList. Later calls
	 * return the same cached object.
	 */
	@Override
	public FormToModelPropertyMap getToModelPropertyMap() {
		if (formToModelPropertyMap == null) {
			formToModelPropertyMap = new FormToModelPropertyMap();
			// Copying the superclass entries first means any key registered again below replaces
			// the inherited entry for that key.
			formToModelPropertyMap.putAll(super.getToModelPropertyMap());

			formToModelPropertyMap
					.put("docCategoryId", new FormConvertor_IDToModel("docCategory",
							SysCategoryMain.class));

			formToModelPropertyMap
					.put("fdEmceeId", new FormConvertor_IDToModel("fdEmcee",
							SysOrgElement.class));

			formToModelPropertyMap
					.put("fdHostId", new FormConvertor_IDToModel("fdHost",
							SysOrgElement.class));

			formToModelPropertyMap
					.put("fdSummaryInputPersonId",
							new FormConvertor_IDToModel("fdSummaryInputPerson",
									SysOrgElement.class));

			// The creator is bound to SysOrgPerson, while the emcee, host and summary-input person
			// above are bound to the broader SysOrgElement.
			formToModelPropertyMap
					.put("docCreatorId", new FormConvertor_IDToModel("docCreator",
							SysOrgPerson.class));

			// The hold place resolves to the same KmMeetingresInfo class that fdResourceInfoIds
			// uses below, but as a single reference rather than a list.
			formToModelPropertyMap.put("fdHoldPlaceId",
					new FormConvertor_IDToModel("fdHoldPlace",
							KmMeetingresInfo.class));

			formToModelPropertyMap.put("fdResourceInfoIds",
					new FormConvertor_IDsToModelList("fdResourceInfos",
							KmMeetingresInfo.class));

			// docPostIds and docPropertyIds each turn one string into a list property (docPosts,
			// docProperties) of their entity class.
			formToModelPropertyMap
					.put("docPostIds", new FormConvertor_IDsToModelList("docPosts",
							SysOrgElement.class));

			formToModelPropertyMap.put("docPropertyIds",
					new FormConvertor_IDsToModelList("docProperties",
							SysCategoryProperty.class));

			formToModelPropertyMap.put("fdTmpAttendIds",
					new FormConvertor_IDsToModelList("fdTmpAttends",
							SysOrgElement.class));// 与会范围

			formToModelPropertyMap
					.put("fdOtherReaderIds", new FormConvertor_IDsToModelList(
							"fdOtherReaders", SysOrgElement.class));// 阅读范围
		}
		return formToModelPropertyMap;
	}

	/**
	 * Clears or defaults every field, so that values from an earlier request do not carry over
	 * when the form is refilled.
	 */
	@Override
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		docCategoryId = null;
		docCategoryName = null;
		// Defaults that are not null: fdSummaryType "true", fdPeriodType "5", fdHoldTime "",
		// fdNotifyDay "1" and, further down, fdIsNeedSummary "true".
		fdSummaryType = "true";
		fdName = null;
		fdOrder = null;
		docSubject = null;
		fdPeriodType = "5";
		fdHoldTime = "";
		fdNotifyDay = "1";
		fdEmceeId = null;
		fdEmceeName = null;
		fdHostId = null;
		fdHostName = null;
		docContent = null;
		fdSummaryInputPersonId = null;
		fdSummaryInputPersonName = null;
		fdRemark = null;
		fdHoldPlaceId = null;
		fdHoldPlaceName = null;
		fdOtherEmcee = null;
		fdOtherHost = null;
		fdOtherAttendPerson = null;
		fdOtherHoldPlace = null;
		docCreatorId = null;
		docCreatorName = null;
		docCreateTime = null;
		fdResourceInfoIds = null;
		fdResourceInfoNames = null;
		docPostIds = null;
		docPostNames = null;
		docPropertyIds = null;
		docPropertyNames = null;
		fdTmpAttendIds = null;
		fdTmpAttendNames = null;
		fdOtherReaderIds = null;
		fdOtherReaderNames = null;
		// Drops the list the constructor created instead of emptying it, so getMeetingResourceList
		// returns null after this point.
		MeetingResourceList = null;
		fdIsNeedSummary = "true";
		fdSummaryContent = null;
		// Empties the workflow template sub-forms before the superclass reset runs.
		sysWfTemplateForms.clear();
		super.reset(mapping, request);
	}

	/**
	 * Names KmMeetingTemplate as the model class that this form's properties and conversion map
	 * target.
	 */
	public Class<KmMeetingTemplate> getModelClass() {
		return KmMeetingTemplate.class;
	}

	public String getDocCategoryName() {
		return docCategoryName;
	}

	public void setDocCategoryName(String docCategoryName) {
		this.docCategoryName = docCategoryName;
	}

	public String getDocCreatorName() {
		return docCreatorName;
	}

	public void setDocCreatorName(String docCreatorName) {
		this.docCreatorName = docCreatorName;
	}

	public String getFdEmceeName() {
		return fdEmceeName;
	}

	public void setFdEmceeName(String fdEmceeName) {
		this.fdEmceeName = fdEmceeName;
	}

	public String getFdHostName() {
		return fdHostName;
	}

	public void setFdHostName(String fdHostName) {
		this.fdHostName = fdHostName;
	}

	public String getFdHoldPlaceName() {
		return fdHoldPlaceName;
	}

	public void setFdHoldPlaceName(String fdHoldPlaceName) {
		this.fdHoldPlaceName = fdHoldPlaceName;
	}

	public String getFdOtherEmcee() {
		return fdOtherEmcee;
	}

	public void setFdOtherEmcee(String fdOtherEmcee) {
		this.fdOtherEmcee = fdOtherEmcee;
	}

	public String getFdOtherHost() {
		return fdOtherHost;
	}

	public void setFdOtherHost(String fdOtherHost) {
		this.fdOtherHost = fdOtherHost;
	}

	public String getFdResourceInfoIds() {
		return fdResourceInfoIds;
	}

	public void setFdResourceInfoIds(String fdResourceInfoIds) {
		this.fdResourceInfoIds = fdResourceInfoIds;
	}

	public String getFdResourceInfoNames() {
		return fdResourceInfoNames;
	}

	public void setFdResourceInfoNames(String fdResourceInfoNames) {
		this.fdResourceInfoNames = fdResourceInfoNames;
	}

	public String getFdSummaryInputPersonId() {
		return fdSummaryInputPersonId;
	}

	public void setFdSummaryInputPersonId(String fdSummaryInputPersonId) {
		this.fdSummaryInputPersonId = fdSummaryInputPersonId;
	}

	public String getFdSummaryInputPersonName() {
		return fdSummaryInputPersonName;
	}

	public void setFdSummaryInputPersonName(String fdSummaryInputPersonName) {
		this.fdSummaryInputPersonName = fdSummaryInputPersonName;
	}

	public String getFdOtherReaderIds() {
		return fdOtherReaderIds;
	}

	public void setFdOtherReaderIds(String fdOtherReaderIds) {
		this.fdOtherReaderIds = fdOtherReaderIds;
	}

	public String getFdOtherReaderNames() {
		return fdOtherReaderNames;
	}

	public void setFdOtherReaderNames(String fdOtherReaderNames) {
		this.fdOtherReaderNames = fdOtherReaderNames;
	}

	/**
	 * Returns the field itself, which may be null after reset; callers that add to it change this
	 * form's state directly.
	 */
	public List getMeetingResourceList() {
		return MeetingResourceList;
	}

	public void setMeetingResourceList(List meetingResourceList) {
		MeetingResourceList = meetingResourceList;
	}

	public String getFdSummaryType() {
		return fdSummaryType;
	}

	public void setFdSummaryType(String fdSummaryType) {
		this.fdSummaryType = fdSummaryType;
	}

	public String getFdIsNeedSummary() {
		return fdIsNeedSummary;
	}

	public void setFdIsNeedSummary(String fdIsNeedSummary) {
		this.fdIsNeedSummary = fdIsNeedSummary;
	}

	public String getFdSummaryContent() {
		return fdSummaryContent;
	}

	public void setFdSummaryContent(String fdSummaryContent) {
		this.fdSummaryContent = fdSummaryContent;
	}

	/**
	 * Holds workflow template sub-forms, with SysWfTemplateForm given as the element class. reset
	 * clears it, but the instance is kept for the form's lifetime.
	 */
	private AutoHashMap sysWfTemplateForms = new AutoHashMap(
			SysWfTemplateForm.class);

	/**
	 * Returns the live map rather than a copy, so entries put by callers become part of this form.
	 */
	public AutoHashMap getSysWfTemplateForms() {
		return sysWfTemplateForms;
	}

	/**
	 * Holds news publishing category sub-forms, with SysNewsPublishCategoryForm given as the
	 * element class, in the same way as the workflow map.
	 */
	private AutoHashMap sysNewsPublishCategoryForms = new AutoHashMap(
			SysNewsPublishCategoryForm.class);

	public AutoHashMap getSysNewsPublishCategoryForms() {
		return sysNewsPublishCategoryForms;
	}
}
