/*
 * Carries the request data of one KmPindagateMain document between pages and the model. Most of it
 * sits in plain string fields with getters and setters. It also holds a list of
 * KmPindagateQuestionForm items, an uploaded file, and sub-forms for workflow, relations, read log
 * and circulation. reset puts the fields back to their defaults before a request is bound, then
 * calls the parent reset. getToModelPropertyMap names the form properties that become model
 * references, such as ID strings turned into organization elements or the item list turned into
 * question models. That map is built on first use and shared by every instance.
 */
package com.selnotix.kmss.km.pindagate.forms;

import com.selnotix.kmss.common.convertor.FormConvertor_FormListToModelList;
import com.selnotix.kmss.common.convertor.FormConvertor_IDToModel;
import com.selnotix.kmss.common.convertor.FormConvertor_IDsToModelList;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.km.pindagate.model.KmPindagateMain;
import com.selnotix.kmss.km.pindagate.model.KmPindagateTemplate;
import com.selnotix.kmss.sys.attachment.forms.IAttachmentForm;
import com.selnotix.kmss.sys.authorization.model.SysAuthArea;
import com.selnotix.kmss.sys.circulation.forms.CirculationForm;
import com.selnotix.kmss.sys.circulation.interfaces.ISysCirculationForm;
import com.selnotix.kmss.sys.doc.forms.SysDocBaseInfoForm;
import com.selnotix.kmss.sys.evaluation.interfaces.ISysEvaluationForm;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.sys.readlog.forms.ReadLogForm;
import com.selnotix.kmss.sys.readlog.interfaces.ISysReadLogForm;
import com.selnotix.kmss.sys.relation.forms.SysRelationMainForm;
import com.selnotix.kmss.sys.relation.interfaces.ISysRelationMainForm;
import com.selnotix.kmss.sys.workflow.interfaces.ISysWfMainForm;
import com.selnotix.kmss.sys.workflow.interfaces.SysWfBusinessForm;
import com.selnotix.kmss.util.AutoArrayList;
import com.selnotix.kmss.web.action.ActionMapping;
import com.selnotix.kmss.web.upload.FormFile;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

/**
 * Each sub-form getter shown here returns the instance's own object, not a copy, so a caller that
 * changes it changes this form's data.
 */
public class KmPindagateMainForm extends SysDocBaseInfoForm implements ISysWfMainForm,
		ISysEvaluationForm, IAttachmentForm, ISysRelationMainForm, ISysReadLogForm, ISysCirculationForm {

	/**
	 * reset sets this to "normal", so a form that receives no value for it keeps that kind.
	 */
	private String fdPindagateType;

	public String getFdPindagateType() {
		return fdPindagateType;
	}

	public void setFdPindagateType(String fdPindagateType) {
		this.fdPindagateType = fdPindagateType;
	}

	/**
	 * Plain text kept apart from fdTemplateId: only fdTemplateId has an entry in the property map,
	 * and reset clears this field but leaves fdTemplateId as it is.
	 */
	protected String fdTemplate = null;

	public String getFdTemplate() {
		return fdTemplate;
	}
	
	public void setFdTemplate(String fdTemplate) {
		this.fdTemplate = fdTemplate;
	}

	/**
	 * Created with KmPindagateQuestionForm.class as its element type, so the list knows which form
	 * class its entries have.
	 */
	private List fdItems = new AutoArrayList(KmPindagateQuestionForm.class);

	public List getFdItems() {
		return fdItems;
	}
	
	public void setFdItems(List fdItems) {
		this.fdItems = fdItems;
	}

	private String fdTemplateId = null;

	public String getFdTemplateId() {
		return fdTemplateId;
	}
	
	public void setFdTemplateId(String fdTemplateId) {
		this.fdTemplateId = fdTemplateId;
	}

	/**
	 * These three display values have no entry in this class's property map, and reset does not
	 * touch them.
	 */
	private String docCategoryName = null;
	private String docCategoryId = null;
	private String fdTemplateName = null;

	public String getFdTemplateName() {
		return fdTemplateName;
	}

	public void setFdTemplateName(String fdTemplateName) {
		this.fdTemplateName = fdTemplateName;
	}
	protected String fdLastModifiedTime = null;

	public String getFdLastModifiedTime() {
		return fdLastModifiedTime;
	}

	public void setFdLastModifiedTime(String fdLastModifiedTime) {
		this.fdLastModifiedTime = fdLastModifiedTime;
	}

	protected String fdIsDeptStatistic = null;

	public String getFdIsDeptStatistic() {
		return fdIsDeptStatistic;
	}

	public void setFdIsDeptStatistic(String fdIsDeptStatistic) {
		this.fdIsDeptStatistic = fdIsDeptStatistic;
	}

	protected String fdNotifyType = null;

	public String getFdNotifyType() {
		return fdNotifyType;
	}

	public void setFdNotifyType(String fdNotifyType) {
		this.fdNotifyType = fdNotifyType;
	}
	
	protected String fdSetValidate = null;

	protected String fdQuestionExplain;

	public String getFdSetValidate() {
		return fdSetValidate;
	}

	public void setFdSetValidate(String fdSetValidate) {
		this.fdSetValidate = fdSetValidate;
	}

	public String getFdQuestionExplain() {
		return fdQuestionExplain;
	}

	public void setFdQuestionExplain(String fdQuestionExplain) {
		this.fdQuestionExplain = fdQuestionExplain;
	}
	
	protected String fdDelayInvest = null;

	public String getFdDelayInvest() {
		return fdDelayInvest;
	}

	public void setFdDelayInvest(String fdDelayInvest) {
		this.fdDelayInvest = fdDelayInvest;
	}
	protected String docStartTime = null;

	public String getDocStartTime() {
		return docStartTime;
	}

	public void setDocStartTime(String docStartTime) {
		this.docStartTime = docStartTime;
	}

	protected String docFinishedTime = null;

	public String getDocFinishedTime() {
		return docFinishedTime;
	}

	public void setDocFinishedTime(String docFinishedTime) {
		this.docFinishedTime = docFinishedTime;
	}

	protected String fdBeginNotifyPre = null;

	public String getFdBeginNotifyPre() {
		return fdBeginNotifyPre;
	}

	public void setFdBeginNotifyPre(String fdBeginNotifyPre) {
		this.fdBeginNotifyPre = fdBeginNotifyPre;
	}
	
	protected String fdNotifyInterval = null;

	public String getFdNotifyInterval() {
		return fdNotifyInterval;
	}

	public void setFdNotifyInterval(String fdNotifyInterval) {
		this.fdNotifyInterval = fdNotifyInterval;
	}

	private String fdNotifyTimeUnit = null;

	public String getFdNotifyTimeUnit() {
		return fdNotifyTimeUnit;
	}

	public void setFdNotifyTimeUnit(String fdNotifyTimeUnit) {
		this.fdNotifyTimeUnit = fdNotifyTimeUnit;
	}

	protected String fdNotifyFrequency = null;

	public String getFdNotifyFrequency() {
		return fdNotifyFrequency;
	}

	public void setFdNotifyFrequency(String fdNotifyFrequency) {
		this.fdNotifyFrequency = fdNotifyFrequency;
	}

	protected String fdRecordPartic = null;

	public String getFdRecordPartic() {
		return fdRecordPartic;
	}

	public void setFdRecordPartic(String fdRecordPartic) {
		this.fdRecordPartic = fdRecordPartic;
	}

	protected String fdInvestigatedShow = null;

	public String getFdInvestigatedShow() {
		return fdInvestigatedShow;
	}

	public void setFdInvestigatedShow(String fdInvestigatedShow) {
		this.fdInvestigatedShow = fdInvestigatedShow;
	}

	protected String fdUninvestigateShow = null;

	public String getFdUninvestigateShow() {
		return fdUninvestigateShow;
	}

	public void setFdUninvestigateShow(String fdUninvestigateShow) {
		this.fdUninvestigateShow = fdUninvestigateShow;
	}
	
	/**
	 * Set to the string "false" by reset rather than null, so a form that receives no value for it
	 * still reads as false.
	 */
	protected String fdPersonMulti =null;
	
	/**
	 * The only Boolean flag here: null means no value was bound, and reset leaves it as it stands.
	 */
	protected Boolean fdRejectPinda = null;
	
	public String getFdPersonMulti() {
		return fdPersonMulti;
	}

	public void setFdPersonMulti(String fdPersonMulti) {
		this.fdPersonMulti = fdPersonMulti;
	}
	
	public void setFdRejectPinda(Boolean fdRejectPinda) {
		this.fdRejectPinda = fdRejectPinda;
	}
	
	public Boolean getFdRejectPinda() {
		return fdRejectPinda;
	}
	// 所有者ID
	protected String docCreatorId = null;

	/**
	 * The property map turns this ID into the model's docCreator as a SysOrgPerson, whereas
	 * docPublisherId resolves to SysOrgElement.
	 */
	public String getDocCreatorId() {
		return docCreatorId;
	}

	public void setDocCreatorId(String docCreatorId) {
		this.docCreatorId = docCreatorId;
	}

	// 发布者ID
	protected String docPublisherId = null;

	public String getDocPublisherId() {
		return docPublisherId;
	}

	public void setDocPublisherId(String docPublisherId) {
		this.docPublisherId = docPublisherId;
	}

	// 发布者名称
	protected String docPublisherName = null;

	public String getDocPublisherName() {
		return docPublisherName;
	}
	
	public void setDocPublisherName(String docPublisherName) {
		this.docPublisherName = docPublisherName;
	}
	
	/**
	 * Not cleared by reset and not in the property map, so it keeps whatever value was last bound
	 * to this instance.
	 */
	private String fdIsExporting = null;

	public String getFdIsExporting() {
		return fdIsExporting;
	}

	public void setFdIsExporting(String fdIsExporting) {
		this.fdIsExporting = fdIsExporting;
	}

	/**
	 * The IDs string becomes the model's indagateResultReaders list of SysOrgElement through
	 * FormConvertor_IDsToModelList; the names field next to it has no mapping.
	 */
	protected String indagateResultReaderIds = null;

	protected String indagateResultReaderNames = null;

	public String getIndagateResultReaderIds() {
		return indagateResultReaderIds;
	}

	public void setIndagateResultReaderIds(String indagateResultReaderIds) {
		this.indagateResultReaderIds = indagateResultReaderIds;
	}

	public String getIndagateResultReaderNames() {
		return indagateResultReaderNames;
	}

	public void setIndagateResultReaderNames(String indagateResultReaderNames) {
		this.indagateResultReaderNames = indagateResultReaderNames;
	}

	/**
	 * Converted the same way as the reader IDs, into the model's indagateResultNotifiers list.
	 */
	protected String indagateResultNotifierIds = null;

	protected String indagateResultNotifierNames = null;

	public String getIndagateResultNotifierIds() {
		return indagateResultNotifierIds;
	}

	public void setIndagateResultNotifierIds(String indagateResultNotifierIds) {
		this.indagateResultNotifierIds = indagateResultNotifierIds;
	}

	public String getIndagateResultNotifierNames() {
		return indagateResultNotifierNames;
	}

	public void setIndagateResultNotifierNames(String indagateResultNotifierNames) {
		this.indagateResultNotifierNames = indagateResultNotifierNames;
	}

	/**
	 * Converted into the model's indagateParticipants list; fdParticipantNum is a separate string,
	 * and nothing here derives it from the ID list.
	 */
	protected String indagateParticipantIds = null;

	protected String indagateParticipantNames = null;

	// 参与人数
	protected String fdParticipantNum;

	public String getIndagateParticipantIds() {
		return indagateParticipantIds;
	}

	public void setIndagateParticipantIds(String indagateParticipantIds) {
		this.indagateParticipantIds = indagateParticipantIds;
	}

	public String getIndagateParticipantNames() {
		return indagateParticipantNames;
	}

	public void setIndagateParticipantNames(String indagateParticipantNames) {
		this.indagateParticipantNames = indagateParticipantNames;
	}

	public String getFdParticipantNum() {
		return fdParticipantNum;
	}

	public void setFdParticipantNum(String fdParticipantNum) {
		this.fdParticipantNum = fdParticipantNum;
	}

	/**
	 * Neither cleared by reset nor named in the property map.
	 */
	protected FormFile file = null;

	public FormFile getFile() {
		return file;
	}

	public void setFile(FormFile file) {
		this.file = file;
	}

	/**
	 * Runs before request values are bound. Nearly all of this form's own fields go back to null,
	 * and three of them get string defaults. The item list and the workflow form are swapped for
	 * new empty objects, so nothing from an earlier request survives in them. The parent reset
	 * runs last.
	 */
	@SuppressWarnings("rawtypes")
	@Override
    public void reset(ActionMapping mapping, HttpServletRequest request) {
		fdPindagateType = "normal";
		fdLastModifiedTime = null;
		fdIsDeptStatistic = null;
		fdNotifyType = null;
		fdSetValidate = null;
		fdNotifyTimeUnit = null;
		fdDelayInvest = null;
		docStartTime = null;
		docFinishedTime = null;
		fdBeginNotifyPre = null;
		fdNotifyInterval = null;
		fdNotifyFrequency = null;
		// Stored as the text "true", in the same way that fdPersonMulti holds "false".
		fdRecordPartic = "true";
		fdInvestigatedShow = null;
		fdUninvestigateShow = null;
		fdPersonMulti = "false";
		docCreatorId = null;
		indagateResultReaderIds = null;
		indagateResultReaderNames = null;
		indagateResultNotifierIds = null;
		indagateResultNotifierNames = null;
		indagateParticipantIds = null;
		indagateParticipantNames = null;
		docPublisherId = null;
		docPublisherName = null;
		// docPublishTime is not declared in this class, so this clears a field inherited from the
		// parent form.
		docPublishTime = null;
		// This makes a new list rather than clearing the old one, so a list that getFdItems
		// returned before the reset keeps its old entries.
		fdItems = new AutoArrayList(KmPindagateQuestionForm.class);
		fdTemplate = null;
		fdParticipantNum = null;
		sysWfBusinessForm = new SysWfBusinessForm();
		super.reset(mapping, request);
	}

	public Class getModelClass() {
		return KmPindagateMain.class;
	}
	
	/**
	 * Returns the same constant for every instance, whatever the form holds.
	 */
	public String getAuthReaderNoteFlag() {
		return "2";
	}

	/**
	 * Shared by all instances and filled once, so changes to the parent's map after that first
	 * build are not seen here.
	 */
	private static FormToModelPropertyMap toModelPropertyMap;

	/**
	 * Every call takes the class lock, even after the map exists. The first caller builds the map
	 * while the others wait, and all of them get the same object. The parent's entries are copied
	 * in first, then this form's entries are added.
	 */
	@Override
	public FormToModelPropertyMap getToModelPropertyMap() {
		synchronized (KmPindagateMainForm.class) {
		if (toModelPropertyMap == null) {
			toModelPropertyMap = new FormToModelPropertyMap();
			toModelPropertyMap.putAll(super.getToModelPropertyMap());
			toModelPropertyMap.put("docCreatorId", new FormConvertor_IDToModel(
					"docCreator", SysOrgPerson.class));
			toModelPropertyMap.put("docPublisherId",
					new FormConvertor_IDToModel("docPublisher",
							SysOrgElement.class));
			toModelPropertyMap.put("indagateResultReaderIds",
					new FormConvertor_IDsToModelList("indagateResultReaders",
							SysOrgElement.class));
			toModelPropertyMap.put("indagateResultNotifierIds",
					new FormConvertor_IDsToModelList("indagateResultNotifiers",
							SysOrgElement.class));
			toModelPropertyMap.put("indagateParticipantIds",
					new FormConvertor_IDsToModelList("indagateParticipants",
							SysOrgElement.class));
			toModelPropertyMap.put("fdTemplateId",
					new FormConvertor_IDToModel("kmPindagateTemplate",
							KmPindagateTemplate.class));
			// Turns the list of question forms into the model's fdItems list. It passes
			// "kmPindagateMain", the same property name that each question form maps its parent ID
			// to.
			toModelPropertyMap.put("fdItems", new FormConvertor_FormListToModelList("fdItems",
					"kmPindagateMain"));
			toModelPropertyMap.put("authAreaId",
					new FormConvertor_IDToModel("authArea",
							SysAuthArea.class));
		}
		return toModelPropertyMap;
		}
	}

	/**
	 * A fresh instance replaces this on each reset, so workflow data does not carry over between
	 * bindings of the same form.
	 */
	private SysWfBusinessForm sysWfBusinessForm = new SysWfBusinessForm();

	@Override
	public SysWfBusinessForm getSysWfBusinessForm() {
		return sysWfBusinessForm;
	}

	public String getDocCategoryName() {
		return docCategoryName;
	}
	
	public void setDocCategoryName(String docCategoryName) {
		this.docCategoryName = docCategoryName;
	}

	public String getDocCategoryId() {
		return docCategoryId;
	}

	public void setDocCategoryId(String docCategoryId) {
		this.docCategoryId = docCategoryId;
	}
	
	private String docReadCount = null;

	public String getDocReadCount() {
		return docReadCount;
	}

	public void setDocReadCount(String docReadCount) {
		this.docReadCount = docReadCount;
	}
	
	/**
	 * The relation, read-log and circulation sub-forms are created once per instance, and reset
	 * never replaces them.
	 */
	private SysRelationMainForm sysRelationMainForm = new SysRelationMainForm();

	public SysRelationMainForm getSysRelationMainForm() {
		return sysRelationMainForm;
	}

	private ReadLogForm readLogForm = new ReadLogForm();

	public ReadLogForm getReadLogForm() {
		return readLogForm;
	}

	/**
	 * Unlike the other sub-forms, this field is public, so code can read or replace it directly as
	 * well as through the getter.
	 */
	public CirculationForm circulationForm = new CirculationForm();

	public CirculationForm getCirculationForm() {
		return circulationForm;
	}
	
}
