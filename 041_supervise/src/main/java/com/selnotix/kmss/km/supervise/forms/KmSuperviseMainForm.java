/*
 * Holds the values of one supervision record as they travel between a web form and a
 * KmSuperviseMain model, mostly as strings. getToModelPropertyMap describes how the form fields
 * become model properties, and it builds that description only once into a static map shared by
 * every instance. The map takes in the parent's entries and then adds date-time conversions,
 * id-to-entity lookups, id-list lookups, properties left unconverted, and the list of child task
 * forms. reset clears the per-request fields and puts in fresh attachment, workflow and
 * extend-data objects before the parent's reset runs. The helper objects behind the implemented
 * interfaces are reached through their getters.
 */
package com.selnotix.kmss.km.supervise.forms;

import com.selnotix.kmss.common.convertor.FormConvertor_Common;
import com.selnotix.kmss.common.convertor.FormConvertor_FormListToModelList;
import com.selnotix.kmss.common.convertor.FormConvertor_IDToModel;
import com.selnotix.kmss.common.convertor.FormConvertor_IDsToModelList;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.km.supervise.model.KmSuperviseLevel;
import com.selnotix.kmss.km.supervise.model.KmSuperviseMain;
import com.selnotix.kmss.km.supervise.model.KmSuperviseTemplet;
import com.selnotix.kmss.km.supervise.model.KmSuperviseUrgency;
import com.selnotix.kmss.sys.attachment.forms.AttachmentDetailsForm;
import com.selnotix.kmss.sys.attachment.forms.IAttachmentForm;
import com.selnotix.kmss.sys.lbpmservice.interfaces.ISysLbpmMainForm;
import com.selnotix.kmss.sys.metadata.forms.ExtendDataFormInfo;
import com.selnotix.kmss.sys.metadata.interfaces.IExtendDataForm;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.sys.readlog.forms.ReadLogForm;
import com.selnotix.kmss.sys.readlog.interfaces.ISysReadLogForm;
import com.selnotix.kmss.sys.recycle.forms.ISysRecycleModelForm;
import com.selnotix.kmss.sys.relation.forms.SysRelationMainForm;
import com.selnotix.kmss.sys.relation.interfaces.ISysRelationMainForm;
import com.selnotix.kmss.sys.workflow.interfaces.SysWfBusinessForm;
import com.selnotix.kmss.util.AutoArrayList;
import com.selnotix.kmss.util.AutoHashMap;
import com.selnotix.kmss.web.action.ActionMapping;
import com.selnotix.kmss.web.upload.FormFile;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

/**
 * Date and time fields are held as plain strings here; any conversion to model types is declared
 * in getToModelPropertyMap rather than in the setters.
 */
public class KmSuperviseMainForm extends BaseKmSuperviseForm implements IAttachmentForm, ISysLbpmMainForm, IExtendDataForm, ISysReadLogForm, ISysRelationMainForm,ISysRecycleModelForm {

	/**
	 * Null until the first call to getToModelPropertyMap fills it under the class lock; after that
	 * the one instance is shared by all forms of this class.
	 */
	private static FormToModelPropertyMap toModelPropertyMap;

	private String docSubject;

	private String docNumber;

	private String fdApprovalTime;

	private String fdFinishTime;

	private String fdStartTime;

	private String fdStatus;

	private String fdSuperviseProgress;

	private String fdContent;

	private String docCreateTime;

	private String docReadCount;

	private String fdRealFinishTime;

	private String fdFinishDesc;

	private String fdRepealTime;

	private String fdRepealDesc;

	private String fdRestartTime;

	private String fdRestartDesc;

	private String fdFinishLevel;

	private String fdRemark;

	private String docXform;

	private String docUseXform;

	private String docTemplateId;

	private String docTemplateName;

	private String fdLeadId;

	private String fdLeadName;

	private String fdResponsibleId;

	private String fdResponsibleName;

	private String fdLevelId;

	private String fdLevelName;

	private String fdUrgencyId;

	private String fdUrgencyName;

	private String docCreatorId;

	private String docCreatorName;

	private String fdRecipientIds;

	private String fdRecipientNames;

	private String fdModelName;

	private String fdModelId;

	private String fdStageType;

	private String fdBackType;

	private Boolean fdIsNew;

	private Boolean fdIsPlan;
	
	/**
	 * Not among the fields reset clears. The same holds for fdOriginId, canEditStartTime,
	 * fdSysUnitEnable, isSoonStart, fdSourceUrl, fdSourceSubject, isConcern, the operator fields,
	 * fdRemarkStatus, docDeleteFlag, file and fdIsDelay, so those keep their values across a reset
	 * of the same instance.
	 */
	private String fdChangeFlag;
	/**
	 * Reads fdSysUnitEnable, which is declared further down; inside a method body the order of
	 * field declarations has no effect.
	 */
	public String getFdSysUnitEnable() {
		return fdSysUnitEnable;
	}

	public void setFdSysUnitEnable(String fdSysUnitEnable) {
		this.fdSysUnitEnable = fdSysUnitEnable;
	}

	private String fdChangeTime;
	
	private String fdChangePersonName;
	
	private String fdChangePersonId;	
    private String fdChangeDesc;
    private String fdOriginId;
    private String canEditStartTime;
    
    private String fdSysUnitEnable;
    
    public String getFdOriginId() {
		return fdOriginId;
	}

	public void setFdOriginId(String fdOriginId) {
		this.fdOriginId = fdOriginId;
	}

	public String getCanEditStartTime() {
		return canEditStartTime;
	}

	public void setCanEditStartTime(String canEditStartTime) {
		this.canEditStartTime = canEditStartTime;
	}
	/**
	 * Returns the Boolean wrapper as stored, so it can be null. Unlike getFdIsNew, it supplies no
	 * default.
	 */
	public Boolean getIsSoonStart() {
		return isSoonStart;
	}

	public void setIsSoonStart(Boolean isSoonStart) {
		this.isSoonStart = isSoonStart;
	}

	private Boolean isSoonStart;

    
    
	public String getFdChangeDesc() {
		return fdChangeDesc;
	}

    /**
     * Protected, so subclasses can set it directly. Starts as null and is set back to null by
     * reset.
     */
    protected String beforeChangeContent=null;
	public String getBeforeChangeContent() {
		return beforeChangeContent;
	}

	public void setBeforeChangeContent(String beforeChangeContent) {
		this.beforeChangeContent = beforeChangeContent;
	}

	public void setFdChangeDesc(String fdChangeDesc) {
		this.fdChangeDesc = fdChangeDesc;
	}

	public String getFdChangeTime() {
		return fdChangeTime;
	}

	public void setFdChangeTime(String fdChangeTime) {
		this.fdChangeTime = fdChangeTime;
	}

	public String getFdChangePersonName() {
		return fdChangePersonName;
	}

	public void setFdChangePersonName(String fdChangePersonName) {
		this.fdChangePersonName = fdChangePersonName;
	}

	public String getFdChangePersonId() {
		return fdChangePersonId;
	}

	public void setFdChangePersonId(String fdChangePersonId) {
		this.fdChangePersonId = fdChangePersonId;
	}

	public String getFdChangeFlag() {
		return fdChangeFlag;
	}

	public void setFdChangeFlag(String fdChangeFlag) {
		this.fdChangeFlag = fdChangeFlag;
	}

	/**
	 * Holds KmSuperviseTaskForm entries and is mapped to the model through the fdItems entry of
	 * the property map. reset calls clear on whatever list is held here, so the field must not be
	 * null when reset runs.
	 */
	protected List fdItems = new AutoArrayList(KmSuperviseTaskForm.class);

	/**
	 * @see com.selnotix.kmss.util.AutoArrayList
	 */
	private AutoHashMap attachmentForms = new AutoHashMap(
			AttachmentDetailsForm.class);

	// 元数据表单信息对象
	private ExtendDataFormInfo extendDataFormInfo = new ExtendDataFormInfo();

	// 阅读机制Form对象
	private ReadLogForm readLogForm = new ReadLogForm();

	// 关联机制的表单对象
	private SysRelationMainForm sysRelationMainForm = new SysRelationMainForm();

	/**
	 * Nulls the scalar fields and empties fdItems, then replaces attachmentForms,
	 * sysWfBusinessForm and extendDataFormInfo with new objects. It calls the parent's reset last,
	 * so anything the parent resets is handled after this class's fields. readLogForm and
	 * sysRelationMainForm are not replaced here.
	 */
	@Override
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		// A new map is created instead of clearing the old one, so a map obtained earlier through
		// getAttachmentForms keeps its entries.
		attachmentForms = new AutoHashMap(AttachmentDetailsForm.class);
		this.docSubject = null;
		this.docNumber = null;
		this.fdApprovalTime = null;
		this.fdFinishTime = null;
		this.fdStartTime = null;
		this.fdStatus = null;
		this.fdSuperviseProgress = null;
		this.fdContent = null;
		this.docCreateTime = null;
		this.docReadCount = null;
		this.fdRealFinishTime = null;
		this.fdFinishDesc = null;
		this.fdRepealTime = null;
		this.fdRepealDesc = null;
		this.fdRestartTime = null;
		this.fdRestartDesc = null;
		this.fdFinishLevel = null;
		this.fdRemark = null;
		this.docXform = null;
		this.docUseXform = null;
		this.docTemplateId = null;
		this.docTemplateName = null;
		this.fdLeadId = null;
		this.fdLeadName = null;
		this.fdResponsibleId = null;
		this.fdResponsibleName = null;
		this.fdLevelId = null;
		this.fdLevelName = null;
		this.fdUrgencyId = null;
		this.fdUrgencyName = null;
		this.docCreatorId = null;
		this.docCreatorName = null;
		this.fdRecipientIds = null;
		this.fdRecipientNames = null;
		this.fdModelId = null;
		this.fdModelName = null;
		this.fdStageType = null;
		this.fdBackType = null;
		this.fdIsNew = null;
		this.fdIsPlan = null;
		this.fdChangeTime = null;
		this.fdChangePersonName = null;
		this.fdChangePersonId = null;
		this.fdChangeDesc = null;
		this.beforeChangeContent=null;
		// Clears the list in place, so a list handed in through setFdItems is emptied as well. A
		// list that rejects clear, such as an unmodifiable one, makes reset throw
		// UnsupportedOperationException.
		fdItems.clear();
		// This replaces any instance set through setSysWfBusinessForm, so workflow data must be
		// set again after a reset.
		sysWfBusinessForm = new SysWfBusinessForm();
		extendDataFormInfo = new ExtendDataFormInfo();
		super.reset(mapping, request);
	}

	@Override
	public Class<KmSuperviseMain> getModelClass() {
		// The model type that the entries of getToModelPropertyMap are applied to.
		return KmSuperviseMain.class;
	}

	@Override
	public FormToModelPropertyMap getToModelPropertyMap() {
		// Locking on the class object stops two threads that call this for the first time from
		// both building the shared map. Because the return sits inside the block, every call takes
		// the lock, even after the map exists.
		synchronized (KmSuperviseMainForm.class) {
		// The map is built once per class. Entries the parent map gains after this first build are
		// not copied in later.
		if (toModelPropertyMap == null) {
			toModelPropertyMap = new FormToModelPropertyMap();
			// The parent's entries go in first, so any put below that uses the same key replaces
			// the parent's entry.
			toModelPropertyMap.putAll( super.getToModelPropertyMap());
			// Marks docNumber as a no-convert property. docCreateTime, docStatus, docReadCount and
			// fdRemarkStatus are marked the same way further down.
			toModelPropertyMap.addNoConvertProperty("docNumber");
			// Each time field is given a FormConvertor_Common set to the "datetime" type. The same
			// pattern follows for fdFinishTime, fdStartTime, fdRealFinishTime, fdRepealTime and
			// fdRestartTime.
			toModelPropertyMap.put("fdApprovalTime",
					new FormConvertor_Common("fdApprovalTime").setDateTimeType("datetime"));
			toModelPropertyMap.put("fdFinishTime",
					new FormConvertor_Common("fdFinishTime").setDateTimeType("datetime"));
			toModelPropertyMap.put("fdStartTime",
					new FormConvertor_Common("fdStartTime").setDateTimeType("datetime"));
			toModelPropertyMap.addNoConvertProperty("docCreateTime");
			toModelPropertyMap.addNoConvertProperty("docStatus");
			toModelPropertyMap.addNoConvertProperty("docReadCount");
			toModelPropertyMap.put("fdRealFinishTime",
					new FormConvertor_Common("fdRealFinishTime").setDateTimeType("datetime"));
			toModelPropertyMap.put("fdRepealTime",
					new FormConvertor_Common("fdRepealTime").setDateTimeType("datetime"));
			toModelPropertyMap.put("fdRestartTime",
					new FormConvertor_Common("fdRestartTime").setDateTimeType("datetime"));
			// The form key ends in Id while the target property drops it. For example,
			// docTemplateId maps to docTemplate with class KmSuperviseTemplet, and the level and
			// urgency entries follow the same pattern.
			toModelPropertyMap.put("docTemplateId",
					new FormConvertor_IDToModel("docTemplate", KmSuperviseTemplet.class));
			// fdLead resolves against SysOrgPerson, while fdResponsible on the next entry uses the
			// broader SysOrgElement class.
			toModelPropertyMap.put("fdLeadId",
					new FormConvertor_IDToModel("fdLead", SysOrgPerson.class));
			toModelPropertyMap.put("fdResponsibleId",
					new FormConvertor_IDToModel("fdResponsible", SysOrgElement.class));
			toModelPropertyMap.put("fdLevelId",
					new FormConvertor_IDToModel("fdLevel", KmSuperviseLevel.class));
			toModelPropertyMap.put("fdUrgencyId",
					new FormConvertor_IDToModel("fdUrgency", KmSuperviseUrgency.class));
			// Unlike the single-id entries, FormConvertor_IDsToModelList targets a list property:
			// fdRecipientIds maps to fdRecipients. The four auth entries below follow the same
			// form, each resolving against SysOrgElement.
			toModelPropertyMap.put("fdRecipientIds",
					new FormConvertor_IDsToModelList("fdRecipients", SysOrgElement.class));
			toModelPropertyMap.put("authReaderIds",
					new FormConvertor_IDsToModelList("authReaders", SysOrgElement.class));
			toModelPropertyMap.put("authAttCopyIds",
					new FormConvertor_IDsToModelList("authAttCopys", SysOrgElement.class));
			toModelPropertyMap.put("authAttDownloadIds",
					new FormConvertor_IDsToModelList("authAttDownloads", SysOrgElement.class));
			toModelPropertyMap.put("authAttPrintIds",
					new FormConvertor_IDsToModelList("authAttPrints", SysOrgElement.class));
			toModelPropertyMap.put("fdOperatorId",
					new FormConvertor_IDToModel("fdOperator", SysOrgElement.class)); // 经办人
			// The change person resolves against SysOrgPerson, not SysOrgElement as the operator
			// does.
			toModelPropertyMap.put("fdChangePersonId",
					new FormConvertor_IDToModel("fdChangePerson", SysOrgPerson.class));
			toModelPropertyMap.put("fdOperatorUnitId",
					new FormConvertor_IDToModel("fdOperatorUnit", SysOrgElement.class)); // 经办人部门
			// 子任务
			toModelPropertyMap.put("fdItems",
					new FormConvertor_FormListToModelList("fdSuperviseTask",
							"docMain"));
   			 //办理状态
			toModelPropertyMap.addNoConvertProperty("fdRemarkStatus");
		}
		// Every caller gets the same static instance, so changing the returned map changes it for
		// every form of this class.
		return toModelPropertyMap;
		}
	}

	/**
	 * Turns a null into Boolean.FALSE and stores it, so the getter changes the field. For example,
	 * after reset sets fdIsNew to null, the next call returns FALSE and the field now holds FALSE.
	 */
	public Boolean getFdIsNew() {
		if (fdIsNew == null) {
			fdIsNew = Boolean.FALSE;
		}
		return fdIsNew;
	}

	public void setFdIsNew(Boolean fdIsNew) {
		this.fdIsNew = fdIsNew;
	}

	/**
	 * Same null-to-FALSE rule as getFdIsNew. The stored value stays FALSE until a setter or reset
	 * changes it.
	 */
	public Boolean getFdIsPlan() {
		if (fdIsPlan == null) {
			fdIsPlan = Boolean.FALSE;
		}
		return fdIsPlan;
	}

	public void setFdIsPlan(Boolean fdIsPlan) {
		this.fdIsPlan = fdIsPlan;
	}

	public String getFdStageType() {
		return fdStageType;
	}

	public void setFdStageType(String fdStageType) {
		this.fdStageType = fdStageType;
	}

	public String getFdBackType() {
		return fdBackType;
	}

	public void setFdBackType(String fdBackType) {
		this.fdBackType = fdBackType;
	}

	/**
	 * Starts as null and is not cleared by reset, like fdSourceSubject below.
	 */
	private String fdSourceUrl = null;

	private String fdSourceSubject = null;

	public String getFdSourceUrl() {
		return fdSourceUrl;
	}

	public void setFdSourceUrl(String fdSourceUrl) {
		this.fdSourceUrl = fdSourceUrl;
	}

	public String getFdSourceSubject() {
		return fdSourceSubject;
	}

	public void setFdSourceSubject(String fdSourceSubject) {
		this.fdSourceSubject = fdSourceSubject;
	}

	public String getDocSubject() {
		return docSubject;
	}

	public void setDocSubject(String docSubject) {
		this.docSubject = docSubject;
	}

	public String getDocNumber() {
		return docNumber;
	}

	public void setDocNumber(String docNumber) {
		this.docNumber = docNumber;
	}

	public String getFdApprovalTime() {
		return fdApprovalTime;
	}

	public void setFdApprovalTime(String fdApprovalTime) {
		this.fdApprovalTime = fdApprovalTime;
	}

	public String getFdFinishTime() {
		return fdFinishTime;
	}

	public void setFdFinishTime(String fdFinishTime) {
		this.fdFinishTime = fdFinishTime;
	}

	public String getFdStartTime() {
		return fdStartTime;
	}

	public void setFdStartTime(String fdStartTime) {
		this.fdStartTime = fdStartTime;
	}

	public String getFdStatus() {
		return fdStatus;
	}

	public void setFdStatus(String fdStatus) {
		this.fdStatus = fdStatus;
	}

	public String getFdSuperviseProgress() {
		return fdSuperviseProgress;
	}

	public void setFdSuperviseProgress(String fdSuperviseProgress) {
		this.fdSuperviseProgress = fdSuperviseProgress;
	}

	public String getFdContent() {
		return fdContent;
	}

	public void setFdContent(String fdContent) {
		this.fdContent = fdContent;
	}

	public String getDocCreateTime() {
		return docCreateTime;
	}

	public void setDocCreateTime(String docCreateTime) {
		this.docCreateTime = docCreateTime;
	}

	public String getDocReadCount() {
		return docReadCount;
	}

	public void setDocReadCount(String docReadCount) {
		this.docReadCount = docReadCount;
	}

	public String getFdRealFinishTime() {
		return fdRealFinishTime;
	}

	public void setFdRealFinishTime(String fdRealFinishTime) {
		this.fdRealFinishTime = fdRealFinishTime;
	}

	public String getFdFinishDesc() {
		return fdFinishDesc;
	}

	public void setFdFinishDesc(String fdFinishDesc) {
		this.fdFinishDesc = fdFinishDesc;
	}

	public String getFdRepealTime() {
		return fdRepealTime;
	}

	public void setFdRepealTime(String fdRepealTime) {
		this.fdRepealTime = fdRepealTime;
	}

	public String getFdRepealDesc() {
		return fdRepealDesc;
	}

	public void setFdRepealDesc(String fdRepealDesc) {
		this.fdRepealDesc = fdRepealDesc;
	}

	public String getFdRestartTime() {
		return fdRestartTime;
	}

	public void setFdRestartTime(String fdRestartTime) {
		this.fdRestartTime = fdRestartTime;
	}

	public String getFdRestartDesc() {
		return fdRestartDesc;
	}

	public void setFdRestartDesc(String fdRestartDesc) {
		this.fdRestartDesc = fdRestartDesc;
	}

	public String getFdFinishLevel() {
		return fdFinishLevel;
	}

	public void setFdFinishLevel(String fdFinishLevel) {
		this.fdFinishLevel = fdFinishLevel;
	}

	public String getFdRemark() {
		return fdRemark;
	}

	public void setFdRemark(String fdRemark) {
		this.fdRemark = fdRemark;
	}

	public String getDocXform() {
		return this.docXform;
	}

	public void setDocXform(String docXform) {
		this.docXform = docXform;
	}

	public String getDocUseXform() {
		return this.docUseXform;
	}

	public void setDocUseXform(String docUseXform) {
		this.docUseXform = docUseXform;
	}

	public String getDocTemplateId() {
		return docTemplateId;
	}

	public void setDocTemplateId(String docTemplateId) {
		this.docTemplateId = docTemplateId;
	}

	public String getDocTemplateName() {
		return docTemplateName;
	}

	public void setDocTemplateName(String docTemplateName) {
		this.docTemplateName = docTemplateName;
	}

	public String getFdLeadId() {
		return fdLeadId;
	}

	public void setFdLeadId(String fdLeadId) {
		this.fdLeadId = fdLeadId;
	}

	public String getFdLeadName() {
		return fdLeadName;
	}

	public void setFdLeadName(String fdLeadName) {
		this.fdLeadName = fdLeadName;
	}

	public String getFdResponsibleId() {
		return fdResponsibleId;
	}

	public void setFdResponsibleId(String fdResponsibleId) {
		this.fdResponsibleId = fdResponsibleId;
	}

	public String getFdResponsibleName() {
		return fdResponsibleName;
	}

	public void setFdResponsibleName(String fdResponsibleName) {
		this.fdResponsibleName = fdResponsibleName;
	}

	public String getFdLevelId() {
		return fdLevelId;
	}

	public void setFdLevelId(String fdLevelId) {
		this.fdLevelId = fdLevelId;
	}

	public String getFdLevelName() {
		return fdLevelName;
	}

	public void setFdLevelName(String fdLevelName) {
		this.fdLevelName = fdLevelName;
	}

	public String getFdUrgencyId() {
		return fdUrgencyId;
	}

	public void setFdUrgencyId(String fdUrgencyId) {
		this.fdUrgencyId = fdUrgencyId;
	}

	public String getFdUrgencyName() {
		return fdUrgencyName;
	}

	public void setFdUrgencyName(String fdUrgencyName) {
		this.fdUrgencyName = fdUrgencyName;
	}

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

	public String getFdRecipientIds() {
		return fdRecipientIds;
	}

	public void setFdRecipientIds(String fdRecipientIds) {
		this.fdRecipientIds = fdRecipientIds;
	}

	public String getFdRecipientNames() {
		return fdRecipientNames;
	}

	public void setFdRecipientNames(String fdRecipientNames) {
		this.fdRecipientNames = fdRecipientNames;
	}

	public AutoHashMap getAttachmentForms() {
		return attachmentForms;
	}

	/**
	 * Returns the constant "2" whatever the form's state is.
	 */
	public String getAuthReaderNoteFlag() {
		return "2";
	}

	/**
	 * Declared after reset, which uses it. The field order does not matter there, and reset
	 * replaces this object on each call.
	 */
	private SysWfBusinessForm sysWfBusinessForm = new SysWfBusinessForm();

	/**
	 * Public, so it can be read or written directly as well as through getIsConcern and
	 * setIsConcern.
	 */
	public String isConcern;

	private String fdOperatorId;// 经办人

	private String fdOperatorName;// 经办人

	private String fdOperatorUnitId;// 经办人部门

	private String fdOperatorUnitName;// 经办人部门

	/**
	 * Has no converter. The property map marks fdRemarkStatus as no-convert.
	 */
	private String fdRemarkStatus;
	
	@Override
	public SysWfBusinessForm getSysWfBusinessForm() {
		return sysWfBusinessForm;
	}

	public void setSysWfBusinessForm(SysWfBusinessForm sysWfBusinessForm) {
		this.sysWfBusinessForm = sysWfBusinessForm;
	}

	/**
	 * 扩展字段Map
	 */
	public ExtendDataFormInfo getExtendDataFormInfo() {
		// reset swaps in a new ExtendDataFormInfo, so a reference taken before a reset points to
		// the discarded object.
		return extendDataFormInfo;
	}

	/**
	 * 获取阅读机制的表单
	 */
	public ReadLogForm getReadLogForm() {
		// reset never replaces this form, so its contents last across resets of the same instance
		// unless setReadLogForm is called.
		return readLogForm;
	}

	public void setReadLogForm(ReadLogForm readLogForm) {
		this.readLogForm = readLogForm;
	}

	/**
	 * Has no setter, and reset leaves it alone, so this one instance stays for the life of the
	 * form object.
	 */
	public SysRelationMainForm getSysRelationMainForm() {
		return sysRelationMainForm;
	}
	
	public String getFdModelName() {
		return fdModelName;
	}

	public void setFdModelName(String fdModelName) {
		this.fdModelName = fdModelName;
	}

	public String getFdModelId() {
		return fdModelId;
	}

	public void setFdModelId(String fdModelId) {
		this.fdModelId = fdModelId;
	}

	public String getIsConcern() {
		return isConcern;
	}

	public void setIsConcern(String isConcern) {
		this.isConcern = isConcern;
	}

	/**
	 * Returns the live list, so entries added through the returned reference are the ones the
	 * fdItems property-map entry sees.
	 */
	public List getFdItems() {
		return fdItems;
	}

	/**
	 * Replaces the list object. The new list must not be null and must support clear, because
	 * reset calls clear on it.
	 */
	public void setFdItems(List fdItems) {
		this.fdItems = fdItems;
	}

	public String getFdOperatorId() {
		return fdOperatorId;
	}

	public void setFdOperatorId(String fdOperatorId) {
		this.fdOperatorId = fdOperatorId;
	}

	public String getFdOperatorName() {
		return fdOperatorName;
	}

	public void setFdOperatorName(String fdOperatorName) {
		this.fdOperatorName = fdOperatorName;
	}

	public String getFdOperatorUnitId() {
		return fdOperatorUnitId;
	}

	public void setFdOperatorUnitId(String fdOperatorUnitId) {
		this.fdOperatorUnitId = fdOperatorUnitId;
	}

	public String getFdOperatorUnitName() {
		return fdOperatorUnitName;
	}

	public void setFdOperatorUnitName(String fdOperatorUnitName) {
		this.fdOperatorUnitName = fdOperatorUnitName;
	}

	public String getFdRemarkStatus() {
		return fdRemarkStatus;
	}

	public void setFdRemarkStatus(String fdRemarkStatus) {
		this.fdRemarkStatus = fdRemarkStatus;
	}

	/**
	 * A nullable Integer that reset does not clear, so it keeps its value between fills of the
	 * same instance.
	 */
	private Integer docDeleteFlag;

	public Integer getDocDeleteFlag() {
		return docDeleteFlag;
	}

	public void setDocDeleteFlag(Integer docDeleteFlag) {
		this.docDeleteFlag = docDeleteFlag;
	}
	
	/**
	 * Protected and null at first. It is not cleared by reset and has no entry in the property
	 * map.
	 */
	protected FormFile file=null;

	public FormFile getFile() {
		return file;
	}

	public void setFile(FormFile file) {
		this.file = file;
	}

	/**
	 * Reads fdIsDelay, which is declared just below and has no entry in the property map.
	 */
	public String getFdIsDelay() {
		return fdIsDelay;
	}

	public void setFdIsDelay(String fdIsDelay) {
		this.fdIsDelay = fdIsDelay;
	}
	 
	private String fdIsDelay;
		
}
