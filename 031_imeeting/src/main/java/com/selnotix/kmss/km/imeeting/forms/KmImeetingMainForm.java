/*
 * Carries a meeting for its pages: plain fields as strings, people as id/name pairs, and agenda
 * items as KmImeetingAgendaForm entries, plus a workflow subform and an attachment map. It extends
 * ExtendAuthForm and, as an ISysWfMainForm, hands its SysWfBusinessForm to workflow code.
 * getToModelPropertyMap builds a map once, on the first call, and every instance shares it. The
 * map holds the inherited entries, single-id converters, id-list converters, and one converter
 * that turns the agenda forms into the model's kmImeetingAgendas.
 */
package com.selnotix.kmss.km.imeeting.forms;

import com.selnotix.kmss.common.convertor.FormConvertor_FormListToModelList;
import com.selnotix.kmss.common.convertor.FormConvertor_IDToModel;
import com.selnotix.kmss.common.convertor.FormConvertor_IDsToModelList;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.km.imeeting.model.KmImeetingMain;
import com.selnotix.kmss.km.imeeting.model.KmImeetingRes;
import com.selnotix.kmss.km.imeeting.model.KmImeetingTemplate;
import com.selnotix.kmss.sys.attachment.forms.AttachmentDetailsForm;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.sys.right.interfaces.ExtendAuthForm;
import com.selnotix.kmss.sys.workflow.interfaces.ISysWfMainForm;
import com.selnotix.kmss.sys.workflow.interfaces.SysWfBusinessForm;
import com.selnotix.kmss.util.AutoArrayList;
import com.selnotix.kmss.util.AutoHashMap;

/**
 * Form of KmImeetingMain: people travel as ";"-joined id and name strings.
 */
public class KmImeetingMainForm extends ExtendAuthForm implements ISysWfMainForm {

	private static final long serialVersionUID = 1L;

	protected String docSubject;

	public String getDocSubject() {
		return docSubject;
	}

	public void setDocSubject(String docSubject) {
		this.docSubject = docSubject;
	}

	protected String fdName;

	public String getFdName() {
		return fdName;
	}

	public void setFdName(String fdName) {
		this.fdName = fdName;
	}

	protected String docCreatorId;

	public String getDocCreatorId() {
		return docCreatorId;
	}

	public void setDocCreatorId(String docCreatorId) {
		this.docCreatorId = docCreatorId;
	}

	protected String docCreatorName;

	public String getDocCreatorName() {
		return docCreatorName;
	}

	public void setDocCreatorName(String docCreatorName) {
		this.docCreatorName = docCreatorName;
	}

	protected String fdTemplateId;

	public String getFdTemplateId() {
		return fdTemplateId;
	}

	public void setFdTemplateId(String fdTemplateId) {
		this.fdTemplateId = fdTemplateId;
	}

	protected String fdTemplateName;

	public String getFdTemplateName() {
		return fdTemplateName;
	}

	public void setFdTemplateName(String fdTemplateName) {
		this.fdTemplateName = fdTemplateName;
	}

	/**
	 * fdHoldDate, fdFinishDate and fdHoldDuration have no entry in the converter map below.
	 */
	protected String fdHoldDate;

	public String getFdHoldDate() {
		return fdHoldDate;
	}

	public void setFdHoldDate(String fdHoldDate) {
		this.fdHoldDate = fdHoldDate;
	}

	protected String fdFinishDate;

	public String getFdFinishDate() {
		return fdFinishDate;
	}

	public void setFdFinishDate(String fdFinishDate) {
		this.fdFinishDate = fdFinishDate;
	}

	protected String fdHoldDuration;

	public String getFdHoldDuration() {
		return fdHoldDuration;
	}

	public void setFdHoldDuration(String fdHoldDuration) {
		this.fdHoldDuration = fdHoldDuration;
	}

	/**
	 * Id of a KmImeetingRes, filled into fdPlace; fdOtherPlace beside it has no converter.
	 */
	protected String fdPlaceId;

	public String getFdPlaceId() {
		return fdPlaceId;
	}

	public void setFdPlaceId(String fdPlaceId) {
		this.fdPlaceId = fdPlaceId;
	}

	protected String fdPlaceName;

	public String getFdPlaceName() {
		return fdPlaceName;
	}

	public void setFdPlaceName(String fdPlaceName) {
		this.fdPlaceName = fdPlaceName;
	}

	protected String fdOtherPlace;

	public String getFdOtherPlace() {
		return fdOtherPlace;
	}

	public void setFdOtherPlace(String fdOtherPlace) {
		this.fdOtherPlace = fdOtherPlace;
	}

	protected String docDeptId;

	public String getDocDeptId() {
		return docDeptId;
	}

	public void setDocDeptId(String docDeptId) {
		this.docDeptId = docDeptId;
	}

	protected String docDeptName;

	public String getDocDeptName() {
		return docDeptName;
	}

	public void setDocDeptName(String docDeptName) {
		this.docDeptName = docDeptName;
	}

	/**
	 * The host id becomes a SysOrgPerson, while the emcee, control person and summary input person
	 * become SysOrgElement.
	 */
	protected String fdHostId;

	public String getFdHostId() {
		return fdHostId;
	}

	public void setFdHostId(String fdHostId) {
		this.fdHostId = fdHostId;
	}

	protected String fdHostName;

	public String getFdHostName() {
		return fdHostName;
	}

	public void setFdHostName(String fdHostName) {
		this.fdHostName = fdHostName;
	}

	protected String fdEmceeId;

	public String getFdEmceeId() {
		return fdEmceeId;
	}

	public void setFdEmceeId(String fdEmceeId) {
		this.fdEmceeId = fdEmceeId;
	}

	protected String fdEmceeName;

	public String getFdEmceeName() {
		return fdEmceeName;
	}

	public void setFdEmceeName(String fdEmceeName) {
		this.fdEmceeName = fdEmceeName;
	}

	protected String fdControlPersonId;

	public String getFdControlPersonId() {
		return fdControlPersonId;
	}

	public void setFdControlPersonId(String fdControlPersonId) {
		this.fdControlPersonId = fdControlPersonId;
	}

	protected String fdControlPersonName;

	public String getFdControlPersonName() {
		return fdControlPersonName;
	}

	public void setFdControlPersonName(String fdControlPersonName) {
		this.fdControlPersonName = fdControlPersonName;
	}

	protected String fdSummaryInputPersonId;

	public String getFdSummaryInputPersonId() {
		return fdSummaryInputPersonId;
	}

	public void setFdSummaryInputPersonId(String fdSummaryInputPersonId) {
		this.fdSummaryInputPersonId = fdSummaryInputPersonId;
	}

	protected String fdSummaryInputPersonName;

	public String getFdSummaryInputPersonName() {
		return fdSummaryInputPersonName;
	}

	public void setFdSummaryInputPersonName(String fdSummaryInputPersonName) {
		this.fdSummaryInputPersonName = fdSummaryInputPersonName;
	}

	/**
	 * Holds several ids converted into the fdAttendPersons list; the participant, invite, ballot
	 * and copy-to ids work the same way.
	 */
	protected String fdAttendPersonIds;

	public String getFdAttendPersonIds() {
		return fdAttendPersonIds;
	}

	public void setFdAttendPersonIds(String fdAttendPersonIds) {
		this.fdAttendPersonIds = fdAttendPersonIds;
	}

	protected String fdAttendPersonNames;

	public String getFdAttendPersonNames() {
		return fdAttendPersonNames;
	}

	public void setFdAttendPersonNames(String fdAttendPersonNames) {
		this.fdAttendPersonNames = fdAttendPersonNames;
	}

	protected String fdParticipantPersonIds;

	public String getFdParticipantPersonIds() {
		return fdParticipantPersonIds;
	}

	public void setFdParticipantPersonIds(String fdParticipantPersonIds) {
		this.fdParticipantPersonIds = fdParticipantPersonIds;
	}

	protected String fdParticipantPersonNames;

	public String getFdParticipantPersonNames() {
		return fdParticipantPersonNames;
	}

	public void setFdParticipantPersonNames(String fdParticipantPersonNames) {
		this.fdParticipantPersonNames = fdParticipantPersonNames;
	}

	protected String fdInvitePersonIds;

	public String getFdInvitePersonIds() {
		return fdInvitePersonIds;
	}

	public void setFdInvitePersonIds(String fdInvitePersonIds) {
		this.fdInvitePersonIds = fdInvitePersonIds;
	}

	protected String fdInvitePersonNames;

	public String getFdInvitePersonNames() {
		return fdInvitePersonNames;
	}

	public void setFdInvitePersonNames(String fdInvitePersonNames) {
		this.fdInvitePersonNames = fdInvitePersonNames;
	}

	protected String fdBallotPersonIds;

	public String getFdBallotPersonIds() {
		return fdBallotPersonIds;
	}

	public void setFdBallotPersonIds(String fdBallotPersonIds) {
		this.fdBallotPersonIds = fdBallotPersonIds;
	}

	protected String fdBallotPersonNames;

	public String getFdBallotPersonNames() {
		return fdBallotPersonNames;
	}

	public void setFdBallotPersonNames(String fdBallotPersonNames) {
		this.fdBallotPersonNames = fdBallotPersonNames;
	}

	protected String fdCopyToPersonIds;

	public String getFdCopyToPersonIds() {
		return fdCopyToPersonIds;
	}

	public void setFdCopyToPersonIds(String fdCopyToPersonIds) {
		this.fdCopyToPersonIds = fdCopyToPersonIds;
	}

	protected String fdCopyToPersonNames;

	public String getFdCopyToPersonNames() {
		return fdCopyToPersonNames;
	}

	public void setFdCopyToPersonNames(String fdCopyToPersonNames) {
		this.fdCopyToPersonNames = fdCopyToPersonNames;
	}

	/**
	 * Created with the field, so the getter returns a list of KmImeetingAgendaForm entries rather
	 * than null unless the setter is given null.
	 */
	protected AutoArrayList kmImeetingAgendaForms = new AutoArrayList(KmImeetingAgendaForm.class);

	public AutoArrayList getKmImeetingAgendaForms() {
		return kmImeetingAgendaForms;
	}

	public void setKmImeetingAgendaForms(AutoArrayList kmImeetingAgendaForms) {
		this.kmImeetingAgendaForms = kmImeetingAgendaForms;
	}

	/**
	 * Created with the form and without a setter, so every call returns the same workflow subform.
	 */
	private SysWfBusinessForm sysWfBusinessForm = new SysWfBusinessForm();

	@Override
	public SysWfBusinessForm getSysWfBusinessForm() {
		return sysWfBusinessForm;
	}

	/**
	 * Map of AttachmentDetailsForm values created with the form; since it has no setter, the same
	 * map is returned every time.
	 */
	private AutoHashMap attachmentForms = new AutoHashMap(AttachmentDetailsForm.class);

	@Override
	public AutoHashMap getAttachmentForms() {
		return attachmentForms;
	}

	@Override
	public Class getModelClass() {
		return KmImeetingMain.class;
	}

	/**
	 * A static cache, so the map below is shared by every KmImeetingMainForm.
	 */
	private static FormToModelPropertyMap toModelPropertyMap;

	@Override
	public FormToModelPropertyMap getToModelPropertyMap() {
		// Built only while still null, so the first call fixes the content for all later calls.
		if (toModelPropertyMap == null) {
			toModelPropertyMap = new FormToModelPropertyMap();
			// The ExtendAuthForm entries are copied first, and the meeting's own keys are added
			// after them.
			toModelPropertyMap.putAll(super.getToModelPropertyMap());
			// Each single id becomes one model. docCreatorId and fdHostId become SysOrgPerson,
			// fdTemplateId becomes KmImeetingTemplate, fdPlaceId becomes KmImeetingRes, and the
			// rest become SysOrgElement.
			toModelPropertyMap.put("docCreatorId", new FormConvertor_IDToModel("docCreator", SysOrgPerson.class));
			toModelPropertyMap.put("fdTemplateId", new FormConvertor_IDToModel("fdTemplate", KmImeetingTemplate.class));
			toModelPropertyMap.put("fdPlaceId", new FormConvertor_IDToModel("fdPlace", KmImeetingRes.class));
			toModelPropertyMap.put("docDeptId", new FormConvertor_IDToModel("docDept", SysOrgElement.class));
			toModelPropertyMap.put("fdHostId", new FormConvertor_IDToModel("fdHost", SysOrgPerson.class));
			toModelPropertyMap.put("fdEmceeId", new FormConvertor_IDToModel("fdEmcee", SysOrgElement.class));
			toModelPropertyMap.put("fdControlPersonId", new FormConvertor_IDToModel("fdControlPerson", SysOrgElement.class));
			toModelPropertyMap.put("fdSummaryInputPersonId", new FormConvertor_IDToModel("fdSummaryInputPerson", SysOrgElement.class));
			// Id lists become lists of SysOrgElement in the plural model properties,
			// fdAttendPersons through fdCopyToPersons.
			toModelPropertyMap.put("fdAttendPersonIds", new FormConvertor_IDsToModelList("fdAttendPersons", SysOrgElement.class));
			toModelPropertyMap.put("fdParticipantPersonIds", new FormConvertor_IDsToModelList("fdParticipantPersons", SysOrgElement.class));
			toModelPropertyMap.put("fdInvitePersonIds", new FormConvertor_IDsToModelList("fdInvitePersons", SysOrgElement.class));
			toModelPropertyMap.put("fdBallotPersonIds", new FormConvertor_IDsToModelList("fdBallotPersons", SysOrgElement.class));
			toModelPropertyMap.put("fdCopyToPersonIds", new FormConvertor_IDsToModelList("fdCopyToPersons", SysOrgElement.class));
			// The agenda forms become the model's kmImeetingAgendas list, with "fdMain" given as
			// the converter's second argument.
			toModelPropertyMap.put("kmImeetingAgendaForms",
					new FormConvertor_FormListToModelList("kmImeetingAgendas", "fdMain"));
		}
		return toModelPropertyMap;
	}
}
