/*
 * Holds one meeting template's editable values as strings and maps them onto the
 * KmImeetingTemplate model. Before request values are bound, reset clears most scalar fields,
 * restores a few string defaults and empties the workflow, form and rule template maps; it then
 * defers to the base class. getToModelPropertyMap builds one static converter map, shared by all
 * instances, on top of the parent's map. It turns single IDs into referenced entities and multi-ID
 * strings into lists. Nested sub-forms and AutoHashMaps carry settings for the workflow, news,
 * numbering, agenda, notify, multidoc, rule and form modules whose interfaces the class
 * implements.
 */
package com.selnotix.kmss.km.imeeting.forms;

import com.selnotix.kmss.common.convertor.FormConvertor_IDToModel;
import com.selnotix.kmss.common.convertor.FormConvertor_IDsToModelList;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.km.imeeting.model.KmImeetingTemplate;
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

/**
 * The authAtt* fields cleared in reset are not declared here, so they come from ExtendAuthTmpForm,
 * which also supplies the base property map merged below.
 */
public class KmImeetingTemplateForm extends ExtendAuthTmpForm implements
		ISysWfTemplateForm, ISysNewsPublishCategoryForm, ISysNumberForm,
		ISysAgendaCategoryForm,IVoteCategoryForm,IKmsMultidocSubsideForm,ISysRuleTemplateForm,ISysFormTemplateForm {
    
    private static final long serialVersionUID = -6618853280716455411L;

    /**
	 * 名称
	 */
	protected String fdName = null;

	public String getFdName() {
		return fdName;
	}

	public void setFdName(String fdName) {
		this.fdName = fdName;
	}
	
	/**
	 * Availability is kept as the text "true" or "false" rather than a boolean, and reset puts it
	 * back to "true".
	 */
	private String fdIsAvailable = "true";

	public String getFdIsAvailable() {
		return fdIsAvailable;
	}

	public void setFdIsAvailable(String fdIsAvailable) {
		this.fdIsAvailable = fdIsAvailable;
	}
	
	/**
	 * 排序号
	 */
	protected String fdOrder = null;

	public String getFdOrder() {
		return fdOrder;
	}

	public void setFdOrder(String fdOrder) {
		this.fdOrder = fdOrder;
	}
	
	/**
	 * 默认会议主题
	 */
	protected String docSubject = null;

	public String getDocSubject() {
		return docSubject;
	}

	public void setDocSubject(String docSubject) {
		this.docSubject = docSubject;
	}
	
	/**
	 * 归档周期
	 */
	protected String fdPeriodType = null;

	public String getFdPeriodType() {
		return fdPeriodType;
	}

	public void setFdPeriodType(String fdPeriodType) {
		this.fdPeriodType = fdPeriodType;
	}
	
	/**
	 * 保管期限
	 */
	protected String fdHoldTime = null;

	public String getFdHoldTime() {
		return fdHoldTime;
	}

	public void setFdHoldTime(String fdHoldTime) {
		this.fdHoldTime = fdHoldTime;
	}
	
	/**
	 * 通知提前期
	 */
	protected String fdNotifyDay = null;

	public String getFdNotifyDay() {
		return fdNotifyDay;
	}

	public void setFdNotifyDay(String fdNotifyDay) {
		this.fdNotifyDay = fdNotifyDay;
	}
	
	/**
	 * 模板描述
	 */
	protected String fdRemark = null;

	public String getFdRemark() {
		return fdRemark;
	}

	public void setFdRemark(String fdRemark) {
		this.fdRemark = fdRemark;
	}
	
	/**
	 * 会议总结内容
	 */
	private String fdSummaryContent = null;

	public String getFdSummaryContent() {
		return fdSummaryContent;
	}

	public void setFdSummaryContent(String fdSummaryContent) {
		this.fdSummaryContent = fdSummaryContent;
	}
	
	/**
	 * 创建者
	 */
	private String docCreatorId = null;
	
	private String docCreatorName = null;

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

	/**
	 * Creation time is held as display text, and no converter is registered for it in the map
	 * below.
	 */
	private String docCreateTime = null;

	public String getDocCreateTime() {
		return docCreateTime;
	}

	public void setDocCreateTime(String docCreateTime) {
		this.docCreateTime = docCreateTime;
	}
	
	/**
	 * 多少天后同步到日程表中
	 */
	protected String syncDataToCalendarTime = null;

	public String getSyncDataToCalendarTime() {
		return syncDataToCalendarTime;
	}

	public void setSyncDataToCalendarTime(String syncDataToCalendarTime) {
		this.syncDataToCalendarTime = syncDataToCalendarTime;
	}
	
	/**
	 * 其他参会人员
	 */
	protected String fdOtherAttendPerson = null;

	public String getFdOtherAttendPerson() {
		return fdOtherAttendPerson;
	}

	public void setFdOtherAttendPerson(String fdOtherAttendPerson) {
		this.fdOtherAttendPerson = fdOtherAttendPerson;
	}
	
	/**
	 * 所属分类ID
	 */
	protected String docCategoryId = null;

	public String getDocCategoryId() {
		return docCategoryId;
	}

	public void setDocCategoryId(String docCategoryId) {
		this.docCategoryId = docCategoryId;
	}
	/**
	 * 所属分类名称
	 */
	protected String docCategoryName = null;

	public String getDocCategoryName() {
		return docCategoryName;
	}

	public void setDocCategoryName(String docCategoryName) {
		this.docCategoryName = docCategoryName;
	}
	protected String authReaderFlag = null;

	public String getAuthReaderFlag() {
		return authReaderFlag;
	}
	public void setAuthReaderFlag(String authReaderFlag) {
		this.authReaderFlag = authReaderFlag;
	}
	
	/**
	 * The emcee ID is converted to a SysOrgPerson, while the host, department, creator and
	 * summary-writer IDs below are converted to the broader SysOrgElement.
	 */
	protected String fdEmceeId;
    
    protected String fdEmceeName;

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
	
	/**
	 * 主部门ID
	 */
	protected String docDeptId = null;

	public String getDocDeptId() {
		return docDeptId;
	}

	public void setDocDeptId(String docDeptId) {
		this.docDeptId = docDeptId;
	}
	
	/**
	 * 会议主部门
	 */
	protected String docDeptName = null;

	public String getDocDeptName() {
		return docDeptName;
	}

	public void setDocDeptName(String docDeptName) {
		this.docDeptName = docDeptName;
	}
	
	/**
	 * 总结填写人ID
	 */
	protected String fdSummaryInputPersonId = null;

	public String getFdSummaryInputPersonId() {
		return fdSummaryInputPersonId;
	}

	public void setFdSummaryInputPersonId(String fdSummaryInputPersonId) {
		this.fdSummaryInputPersonId = fdSummaryInputPersonId;
	}
	
	/**
	 * 总结填写人
	 */
	protected String fdSummaryInputPersonName = null;

	public String getFdSummaryInputPersonName() {
		return fdSummaryInputPersonName;
	}

	public void setFdSummaryInputPersonName(String fdSummaryInputPersonName) {
		this.fdSummaryInputPersonName = fdSummaryInputPersonName;
	}
	
	/**
	 * 主持人ID
	 */
	protected String fdHostId = null;

	public String getFdHostId() {
		return fdHostId;
	}

	public void setFdHostId(String fdHostId) {
		this.fdHostId = fdHostId;
	}
	
	/**
	 * 会议主持人
	 */
	protected String fdHostName = null;

	public String getFdHostName() {
		return fdHostName;
	}

	public void setFdHostName(String fdHostName) {
		this.fdHostName = fdHostName;
	}
	
	/**
	 * 参会人员Ids
	 */
	protected String fdAttendPersonIds = null;

	/**
	 * Unlike the single-ID fields, this string may hold several IDs, and
	 * FormConvertor_IDsToModelList turns it into the fdAttendPersons list; the parallel names
	 * field has no converter.
	 */
	public String getFdAttendPersonIds() {
		return fdAttendPersonIds;
	}

	public void setFdAttendPersonIds(String fdAttendPersonIds) {
		this.fdAttendPersonIds = fdAttendPersonIds;
	}
	
	/**
	 * 参会人员
	 */
	protected String fdAttendPersonNames = null;
	public String getFdAttendPersonNames() {
		return fdAttendPersonNames;
	}

	public void setFdAttendPersonNames(String fdAttendPersonNames) {
		this.fdAttendPersonNames = fdAttendPersonNames;
	}


	private String docAlterorId;

	private String docAlterorName;
	
	private String docAlterTime;
	

	

	public String getDocAlterorId() {
		return docAlterorId;
	}

	public void setDocAlterorId(String docAlterorId) {
		this.docAlterorId = docAlterorId;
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

	/**
	 * Converted into the docProperties list of SysCategoryProperty; docPropertyNames has no
	 * converter.
	 */
	private String docPropertyIds = null;

	private String docPropertyNames = null;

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

	/**
	 * No converter is registered for the vote category ID, so it is not turned into an entity by
	 * this form's map.
	 */
	private String fdVoteCategoryId = null;

    public String getFdVoteCategoryId() {
		return fdVoteCategoryId;
	}

    public void setFdVoteCategoryId(String fdVoteCategoryId) {
		this.fdVoteCategoryId = fdVoteCategoryId;
	}

	private String fdVoteCategoryName = null;

	public String getFdVoteCategoryName() {
		return fdVoteCategoryName;
	}

	public void setFdVoteCategoryName(String fdVoteCategoryName) {
		this.fdVoteCategoryName = fdVoteCategoryName;
	}

	/**
	 * Runs before request parameters are bound, so a field that the request does not send ends up
	 * null or at its default instead of keeping a value from earlier use of the form.
	 */
	@Override
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		fdName = null;
		fdOrder = null;
		docSubject = null;
		// The period type and notify lead time get the fixed strings "5" and "1" rather than null,
		// so a new template starts with these values preselected.
		fdPeriodType = "5";
		fdHoldTime = null;
		fdNotifyDay = "1";
		fdRemark = null;
		syncDataToCalendarTime = null;
		fdOtherAttendPerson = null;
		docCategoryId = null;
		docCategoryName = null;
		docCreatorId = null;
		docCreatorName = null;
		docCreateTime = null;
		authReaderFlag = null;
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
		fdExtFilePath = null;
		fdIsAvailable = "true";
		
		// Emptying the keyed sub-form maps drops entries bound from a previous request. The news
		// publish map and the single nested forms (numbering, agenda, notify, multidoc) are not
		// cleared here.
		sysWfTemplateForms.clear();
		
		sysFormTemplateForms.clear();
		
		sysRuleTemplateForms.clear();
		// The base class resets its own state last, after this class has cleared its fields.
		super.reset(mapping,request);
	}

    /**
     * The target type that this form's values are converted into.
     */
    public Class getModelClass() {
		return KmImeetingTemplate.class;
	}
	
	/**
	 * A lazily built map shared by every instance; it is volatile so that a thread which reads a
	 * non-null value also sees the entries written before it was published.
	 */
	private static volatile FormToModelPropertyMap toModelPropertyMap;

	@Override
    public FormToModelPropertyMap getToModelPropertyMap() {
		// There is no lock here, so concurrent first calls may each build a map. Every built map
		// gets the same entries, and the static field ends up holding one of them.
		if (toModelPropertyMap == null) {
			// The local variable hides the static field, so other threads cannot see the map while
			// it is being filled; the assignment at the end publishes it only once it is complete.
			FormToModelPropertyMap toModelPropertyMap = new FormToModelPropertyMap();
			// The parent's entries are copied in first, so any key put below with the same name
			// replaces the parent's converter.
			toModelPropertyMap.putAll(super.getToModelPropertyMap());
			// The form key docCategoryId is registered with a converter built from the model
			// property name docCategory and the class SysCategoryMain. The entries below follow
			// the same pattern of form key, model property and entity class.
			toModelPropertyMap.put("docCategoryId",
					new FormConvertor_IDToModel("docCategory",
							SysCategoryMain.class));
			toModelPropertyMap.put("docCreatorId",
					new FormConvertor_IDToModel("docCreator",
							SysOrgElement.class));
	        toModelPropertyMap.put("fdEmceeId", new FormConvertor_IDToModel(
	                "fdEmcee", SysOrgPerson.class));
			toModelPropertyMap.put("docDeptId",
					new FormConvertor_IDToModel("docDept",
							SysOrgElement.class));
			toModelPropertyMap.put("fdSummaryInputPersonId",
					new FormConvertor_IDToModel("fdSummaryInputPerson",
							SysOrgElement.class));
			toModelPropertyMap.put("fdHostId",
					new FormConvertor_IDToModel("fdHost",
							SysOrgElement.class));
			// The two list entries use FormConvertor_IDsToModelList, because these form fields
			// hold several IDs: attendees go to fdAttendPersons and properties go to
			// docProperties.
			toModelPropertyMap.put("fdAttendPersonIds",
					new FormConvertor_IDsToModelList("fdAttendPersons",
							SysOrgElement.class));
			toModelPropertyMap.put("docPropertyIds",
					new FormConvertor_IDsToModelList("docProperties",SysCategoryProperty.class));
			KmImeetingTemplateForm.toModelPropertyMap = toModelPropertyMap;
		}
		// The local map declared inside the if block is out of scope here, so this returns the
		// static field, whether it was built just now or earlier.
		return toModelPropertyMap;
	}
	
	/**
	 * Workflow template sub-forms are kept in a map built with SysWfTemplateForm as its element
	 * class. There is only a getter, so callers fill the returned map in place, and reset empties
	 * it.
	 */
	private AutoHashMap sysWfTemplateForms = new AutoHashMap(SysWfTemplateForm.class);

    public AutoHashMap getSysWfTemplateForms() {
		return sysWfTemplateForms;
	}
	

	/**
	 * Built for news publishing category sub-forms. Unlike the workflow, form and rule maps, reset
	 * does not clear it.
	 */
	private AutoHashMap sysNewsPublishCategoryForms = new AutoHashMap(SysNewsPublishCategoryForm.class);
	
	public AutoHashMap getSysNewsPublishCategoryForms() {
		return sysNewsPublishCategoryForms;
	}
	/**
	 * Each single nested form is created eagerly, so the getter returns a non-null object unless a
	 * setter replaces it. The agenda and notify forms below work the same way.
	 */
	private SysNumberMainMappForm sysNumberMainMappForm = new SysNumberMainMappForm();
	
	public SysNumberMainMappForm getSysNumberMainMappForm() {
		return sysNumberMainMappForm;
	}

	public void setSysNumberMainMappForm(SysNumberMainMappForm sysNumberMainMappForm) {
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
	 * Returns the constant "2" on every call; no field backs it, and nothing here can change it.
	 */
	public String getAuthReaderNoteFlag() {
		return "2";
	}
	/**
	 * Stored as the text "false" by default. reset does not touch it, so a value bound earlier
	 * stays until it is set again.
	 */
	private String fdNeedMultiRes = "false";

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

	public void setKmsMultidocSubsideForm(KmsMultidocSubsideForm kmsMultidocSubsideForm) {
		this.kmsMultidocSubsideForm = kmsMultidocSubsideForm;
	}
	
	/**
	 * Rule template sub-forms are kept in a map built with SysRuleTemplateForm as its element
	 * class, and reset empties it.
	 */
	private AutoHashMap sysRuleTemplateForms = new AutoHashMap(SysRuleTemplateForm.class);

	public AutoHashMap getSysRuleTemplateForms() {
		return sysRuleTemplateForms;
	}
	
	// 电子签章模板开启
	private String fdSignEnable;

	public String getFdSignEnable() {
		return fdSignEnable;
	}

	public void setFdSignEnable(String fdSignEnable) {
		this.fdSignEnable = fdSignEnable;
	}
	/**
	 * Form template sub-forms are kept in a map built with SysFormTemplateForm as its element
	 * class, and reset empties it.
	 */
	private AutoHashMap sysFormTemplateForms = new AutoHashMap(SysFormTemplateForm.class);
	
	public AutoHashMap getSysFormTemplateForms() {
		return sysFormTemplateForms;
	}
	
	/**
	 * Cleared to null by reset; it has no default value and no converter entry.
	 */
	private String fdExtFilePath; //扩展配置文件

	public String getFdExtFilePath() {
		return fdExtFilePath;
	}

	public void setFdExtFilePath(String fdExtFilePath) {
		this.fdExtFilePath = fdExtFilePath;
	}
	
}
