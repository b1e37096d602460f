package com.selnotix.kmss.km.imeeting.forms;

import com.selnotix.kmss.common.convertor.FormConvertor_FormListToModelList;
import com.selnotix.kmss.common.convertor.FormConvertor_IDToModel;
import com.selnotix.kmss.common.convertor.FormConvertor_IDsToModelList;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.km.imeeting.model.KmImeetingScheme;
import com.selnotix.kmss.km.imeeting.model.KmImeetingSchemeTemplate;
import com.selnotix.kmss.sys.attachment.forms.AttachmentDetailsForm;
import com.selnotix.kmss.sys.attachment.forms.IAttachmentForm;
import com.selnotix.kmss.sys.circulation.forms.CirculationForm;
import com.selnotix.kmss.sys.circulation.interfaces.ISysCirculationForm;
import com.selnotix.kmss.sys.metadata.forms.ExtendDataFormInfo;
import com.selnotix.kmss.sys.metadata.interfaces.IExtendDataForm;
import com.selnotix.kmss.sys.news.forms.SysNewsPublishMainForm;
import com.selnotix.kmss.sys.news.interfaces.ISysNewsPublishMainForm;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.sys.right.interfaces.ExtendAuthForm;
import com.selnotix.kmss.sys.workflow.interfaces.ISysWfMainForm;
import com.selnotix.kmss.sys.workflow.interfaces.SysWfBusinessForm;
import com.selnotix.kmss.util.AutoArrayList;
import com.selnotix.kmss.util.AutoHashMap;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;

/**
 * 会议方案基本信息 Form
 * 
 */
public class KmImeetingSchemeForm extends ExtendAuthForm implements IAttachmentForm, ISysWfMainForm,
		IExtendDataForm, ISysCirculationForm, ISysNewsPublishMainForm {

	/**
	 * 开始时间
	 */
	private String fdBeginDate;

	/**
	 * 结束时间
	 */
	private String fdEndDate;

	/**
	 * 文号
	 */
	private String docNumber;

	/**
	 * 创建人
	 */
	private String docCreatorId;
	/**
	 * Display name paired with docCreatorId; only the Id string is given a converter in
	 * getToModelPropertyMap.
	 */
	private String docCreatorName;

	/**
	 * 地点
	 */
	private String fdSchemePlace;

	/**
	 * 主持人
	 */
	private String fdHost;

	/**
	 * 主持人
	 */
	private String fdHostName;

	/**
	 * 必须参加人员Id
	 */
	private String requiredPersonIds;

	/**
	 * 必须参加人员name
	 */
	private String requiredPersonNames;

	/**
	 * 邀请人员
	 */
	private String invitationPersonIds;

	/**
	 * 邀请人员
	 */
	private String invitationPersonNames;

	/**
	 * 参会人员
	 */
	private String attendPersonIds;

	/**
	 * 参会人员
	 */
	private String attendPersonNames;

	/**
	 * 会议类型
	 */
	private String fdType;

	/**
	 * 组织安排
	 */
	private String workArrangement;

	/**
	 * 保密级别
	 */
	private String fdStaffingLevel;
	/**
	 * 发布时间
	 */
	private String docPublishTime;

	/**
	 * 会议安排Id
	 */
	private String fdMainId;

	/**
	 * docXform and docUseXform are protected and are not among the fields that reset sets back to
	 * null.
	 */
	protected String docXform;

	protected String docUseXform;

	/**
	 * 方案模板Id
	 */
	private String fdSchemeTemplateId;

	/**
	 * 方案模板名
	 */
	private String fdSchemeTemplateName;

	public String getFdStaffingLevel() {
		return fdStaffingLevel;
	}

	public String getFdMainId() {
		return fdMainId;
	}

	public void setFdMainId(String fdMainId) {
		this.fdMainId = fdMainId;
	}

	public void setFdStaffingLevel(String fdStaffingLevel) {
		this.fdStaffingLevel = fdStaffingLevel;
	}

	public String getFdBeginDate() {
		return fdBeginDate;
	}

	public void setFdBeginDate(String fdBeginDate) {
		this.fdBeginDate = fdBeginDate;
	}

	public String getFdEndDate() {
		return fdEndDate;
	}

	public void setFdEndDate(String fdEndDate) {
		this.fdEndDate = fdEndDate;
	}

	public String getDocNumber() {
		return docNumber;
	}

	public void setDocNumber(String docNumber) {
		this.docNumber = docNumber;
	}

	public String getDocXform() {
		return docXform;
	}

	public void setDocXform(String docXform) {
		this.docXform = docXform;
	}

	public String getDocUseXform() {
		return docUseXform;
	}

	public void setDocUseXform(String docUseXform) {
		this.docUseXform = docUseXform;
	}

	public String getFdSchemeTemplateId() {
		return fdSchemeTemplateId;
	}

	public void setFdSchemeTemplateId(String fdSchemeTemplateId) {
		this.fdSchemeTemplateId = fdSchemeTemplateId;
	}

	public String getFdSchemeTemplateName() {
		return fdSchemeTemplateName;
	}

	public void setFdSchemeTemplateName(String fdSchemeTemplateName) {
		this.fdSchemeTemplateName = fdSchemeTemplateName;
	}

	public String getFdSchemePlace() {
		return fdSchemePlace;
	}

	public void setFdSchemePlace(String fdSchemePlace) {
		this.fdSchemePlace = fdSchemePlace;
	}

	public String getFdType() {
		return fdType;
	}

	public void setFdType(String fdType) {
		this.fdType = fdType;
	}

	public String getWorkArrangement() {
		return workArrangement;
	}

	public void setWorkArrangement(String workArrangement) {
		this.workArrangement = workArrangement;
	}

	protected String docSubject;

	public String getDocSubject() {
		return docSubject;
	}

	public void setDocSubject(String docSubject) {
		this.docSubject = docSubject;
	}

	/**
	 * Returns the constant "2" whatever the form's state, so no field or setter can change it.
	 */
	public String getAuthReaderNoteFlag() {
		return "2";
	}

	/**
	 * docDeptId and docDeptName start as null, and reset returns both to null.
	 */
	protected String docDeptId = null;

	public String getDocDeptId() {
		return docDeptId;
	}

	public void setDocDeptId(String docDeptId) {
		this.docDeptId = docDeptId;
	}

	protected String docDeptName = null;

	/**
	 * Static, so the map built by the first call to getToModelPropertyMap is shared by every
	 * instance of this form for the life of the class.
	 */
	private static FormToModelPropertyMap toModelPropertyMap;

	public String getDocDeptName() {
		return docDeptName;
	}

	public void setDocDeptName(String docDeptName) {
		this.docDeptName = docDeptName;
	}

	@Override
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		// Each listed field goes back to null so a reused instance starts empty; fdSchemeFlag is
		// cleared here even though it is declared further down.
		fdBeginDate = null;
		fdSchemeFlag = null;
		fdEndDate = null;
		docNumber = null;
		docSubject = null;
		fdSchemePlace = null;
		fdHost = null;
		fdHostName = null;
		requiredPersonIds = null;
		invitationPersonIds = null;
		attendPersonIds = null;
		fdMainId = null;
		requiredPersonNames = null;
		invitationPersonNames = null;
		attendPersonNames = null;
		fdType = null;
		docDeptId = null;
		docDeptName = null;
		workArrangement = null;
		fdSchemeTemplateId = null;
		fdSchemeTemplateName = null;
		fdStaffingLevel = null;
		docCreatorId = null;
		docCreatorName = null;
		docPublishTime = null;
		// The agenda list is replaced rather than emptied, so anyone still holding the old list
		// keeps its rows while the form gets a fresh AutoArrayList of KmImeetingAgendaForm.
		kmImeetingAgendaForms = new AutoArrayList(KmImeetingAgendaForm.class);
		// The parent reset runs only after this form's own fields are cleared.
		super.reset(mapping, request);
	}

	@Override
	public FormToModelPropertyMap getToModelPropertyMap() {
		// Built only while the static field is still null; every later call returns the same map,
		// so edits to these entries apply only to a newly loaded class.
		if (toModelPropertyMap == null) {
			toModelPropertyMap = new FormToModelPropertyMap();
			// Inherited entries are copied in first, and this form's entries are put after them.
			toModelPropertyMap.putAll(super.getToModelPropertyMap());
			// docNumber is registered through addNoConvertProperty instead of being paired with a
			// converter.
			toModelPropertyMap.addNoConvertProperty("docNumber");
			// Each converter gets the model property name and an entity class; for example
			// docCreatorId is paired with docCreator and SysOrgPerson, and the three person-Id
			// strings below use FormConvertor_IDsToModelList with SysOrgElement.
			toModelPropertyMap.put("docCreatorId",
					new FormConvertor_IDToModel("docCreator", SysOrgPerson.class));
			toModelPropertyMap.put("fdHost",
					new FormConvertor_IDToModel("fdHost", SysOrgPerson.class));
			toModelPropertyMap.put("requiredPersonIds",
					new FormConvertor_IDsToModelList("requiredPersons", SysOrgElement.class));
			toModelPropertyMap.put("invitationPersonIds",
					new FormConvertor_IDsToModelList("invitationPersons", SysOrgElement.class));
			toModelPropertyMap.put("attendPersonIds",
					new FormConvertor_IDsToModelList("attendPersons", SysOrgElement.class));
			toModelPropertyMap.put("fdSchemeTemplateId", new FormConvertor_IDToModel(
					"fdSchemeTemplate", KmImeetingSchemeTemplate.class));
			// Agenda rows use a list converter given the names kmImeetingAgendas and fdScheme
			// instead of an entity class.
			toModelPropertyMap.put("kmImeetingAgendaForms",
					new FormConvertor_FormListToModelList("kmImeetingAgendas", "fdScheme"));
			toModelPropertyMap.put("docDeptId",
					new FormConvertor_IDToModel("docDept", SysOrgElement.class));
		}
		return toModelPropertyMap;
	}

	@Override
	public Class getModelClass() {
		return KmImeetingScheme.class;
	}

	/**
	 * Package-private and created with each form; reset does not replace it, and
	 * getAttachmentForms returns this same map every time.
	 */
	AutoHashMap autoHashMap = new AutoHashMap(AttachmentDetailsForm.class);

	@Override
	public AutoHashMap getAttachmentForms() {
		return autoHashMap;
	}

	/**
	 * This is the only sub-form here with a setter, so the workflow form can be swapped after
	 * construction, while the others stay the instances created with the form.
	 */
	private SysWfBusinessForm sysWfBusinessForm = new SysWfBusinessForm();

	@Override
	public SysWfBusinessForm getSysWfBusinessForm() {
		return sysWfBusinessForm;
	}

	public void setSysWfBusinessForm(SysWfBusinessForm sysWfBusinessForm) {
		this.sysWfBusinessForm = sysWfBusinessForm;
	}

	private ExtendDataFormInfo extendDataFormInfo = new ExtendDataFormInfo();

	public ExtendDataFormInfo getExtendDataFormInfo() {
		return extendDataFormInfo;
	}

	public String getFdHost() {
		return fdHost;
	}

	public void setFdHost(String fdHost) {
		this.fdHost = fdHost;
	}

	public String getFdHostName() {
		return fdHostName;
	}

	public void setFdHostName(String fdHostName) {
		this.fdHostName = fdHostName;
	}

	// 会议议题
	protected AutoArrayList kmImeetingAgendaForms = new AutoArrayList(KmImeetingAgendaForm.class);

	public AutoArrayList getKmImeetingAgendaForms() {
		return kmImeetingAgendaForms;
	}

	/**
	 * A caller can install its own list here, but the next reset swaps in a fresh empty one.
	 */
	public void setKmImeetingAgendaForms(AutoArrayList kmImeetingAgendaForms) {
		this.kmImeetingAgendaForms = kmImeetingAgendaForms;
	}

	public String getRequiredPersonIds() {
		return requiredPersonIds;
	}

	public void setRequiredPersonIds(String requiredPersonIds) {
		this.requiredPersonIds = requiredPersonIds;
	}

	public String getRequiredPersonNames() {
		return requiredPersonNames;
	}

	public void setRequiredPersonNames(String requiredPersonNames) {
		this.requiredPersonNames = requiredPersonNames;
	}

	public String getInvitationPersonIds() {
		return invitationPersonIds;
	}

	public void setInvitationPersonIds(String invitationPersonIds) {
		this.invitationPersonIds = invitationPersonIds;
	}

	public String getInvitationPersonNames() {
		return invitationPersonNames;
	}

	public void setInvitationPersonNames(String invitationPersonNames) {
		this.invitationPersonNames = invitationPersonNames;
	}

	public String getAttendPersonIds() {
		return attendPersonIds;
	}

	public void setAttendPersonIds(String attendPersonIds) {
		this.attendPersonIds = attendPersonIds;
	}

	public String getAttendPersonNames() {
		return attendPersonNames;
	}

	public void setAttendPersonNames(String attendPersonNames) {
		this.attendPersonNames = attendPersonNames;
	}

	/**
	 * Public field as well as a getter, so outside code can read or replace the circulation form
	 * directly.
	 */
	public CirculationForm circulationForm = new CirculationForm();

	public CirculationForm getCirculationForm() {
		return circulationForm;
	}

	/**
	 * The field has the same name as its type; where that name stands as an expression, as in the
	 * getter below, Java reads it as this field.
	 */
	SysNewsPublishMainForm SysNewsPublishMainForm = new SysNewsPublishMainForm();

	public SysNewsPublishMainForm getSysNewsPublishMainForm() {
		return SysNewsPublishMainForm;
	}

	public String getDocPublishTime() {
		return docPublishTime;
	}

	public void setDocPublishTime(String docPublishTime) {
		this.docPublishTime = docPublishTime;
	}

	/**
	 * Declared here but cleared in reset together with the fields above.
	 */
	private String fdSchemeFlag;

	public String getFdSchemeFlag() {
		return fdSchemeFlag;
	}

	public void setFdSchemeFlag(String fdSchemeFlag) {
		this.fdSchemeFlag = fdSchemeFlag;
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

}
