/*
 * Models one meeting: subject and name, template, start and end time, duration, room or other
 * place, department, host, organizer and other roles, five person lists, agenda items, flags for
 * notice, change and summary, and links to a schedule entry, workflow data and attachments. As an
 * ISysWfMainModel it hands out a SysWfBusinessModel that it owns. getToFormPropertyMap describes,
 * once for the whole class, how linked objects become id and name fields of KmImeetingMainForm,
 * how person lists become joined id and name strings, and how agenda items become a list of their
 * own forms.
 */
package com.selnotix.kmss.km.imeeting.model;

import com.selnotix.kmss.common.convertor.ModelConvertor_ModelListToFormList;
import com.selnotix.kmss.common.convertor.ModelConvertor_ModelListToString;
import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.km.imeeting.forms.KmImeetingMainForm;
import com.selnotix.kmss.sys.agenda.model.SysAgendaMain;
import com.selnotix.kmss.sys.attachment.forms.AttachmentDetailsForm;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.sys.right.interfaces.ExtendAuthModel;
import com.selnotix.kmss.sys.workflow.interfaces.ISysWfMainModel;
import com.selnotix.kmss.sys.workflow.interfaces.SysWfBusinessModel;
import com.selnotix.kmss.util.AutoHashMap;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 会议安排: a meeting held at fdHoldDate for fdHoldDuration milliseconds, at a booked place
 * (fdPlace) or another place (fdOtherPlace), with its people, its agendas and its summary.
 */
public class KmImeetingMain extends ExtendAuthModel implements ISysWfMainModel {

	private static final long serialVersionUID = 1L;

	protected String docSubject;

	public String getDocSubject() {
		return docSubject;
	}

	public void setDocSubject(String docSubject) {
		this.docSubject = docSubject;
	}

	/**
	 * 会议名称
	 */
	protected String fdName;

	public String getFdName() {
		return fdName;
	}

	public void setFdName(String fdName) {
		this.fdName = fdName;
	}

	/**
	 * 会议模板
	 */
	protected KmImeetingTemplate fdTemplate;

	public KmImeetingTemplate getFdTemplate() {
		return fdTemplate;
	}

	public void setFdTemplate(KmImeetingTemplate fdTemplate) {
		this.fdTemplate = fdTemplate;
	}

	/**
	 * 召开时间
	 */
	protected Date fdHoldDate;

	/**
	 * Start, end and duration are three separate fields; this class stores each as given and
	 * derives none from the others.
	 */
	public Date getFdHoldDate() {
		return fdHoldDate;
	}

	public void setFdHoldDate(Date fdHoldDate) {
		this.fdHoldDate = fdHoldDate;
	}

	/**
	 * 结束时间
	 */
	protected Date fdFinishDate;

	/**
	 * Null until set, like the start time; no default is filled in here.
	 */
	public Date getFdFinishDate() {
		return fdFinishDate;
	}

	public void setFdFinishDate(Date fdFinishDate) {
		this.fdFinishDate = fdFinishDate;
	}

	/**
	 * 会议历时，毫秒
	 */
	protected Double fdHoldDuration;

	/**
	 * For example, a 90-minute meeting is stored as 90 × 60 × 1000 = 5,400,000. The same meeting
	 * is 90 in the minutes that CommonVideoMetting uses. The field is null until set.
	 */
	public Double getFdHoldDuration() {
		return fdHoldDuration;
	}

	public void setFdHoldDuration(Double fdHoldDuration) {
		this.fdHoldDuration = fdHoldDuration;
	}

	/**
	 * 会议地点（会议室）
	 */
	protected KmImeetingRes fdPlace;

	/**
	 * fdPlace and fdOtherPlace are independent fields, and this class does not stop both from
	 * being set or both from being null.
	 */
	public KmImeetingRes getFdPlace() {
		return fdPlace;
	}

	public void setFdPlace(KmImeetingRes fdPlace) {
		this.fdPlace = fdPlace;
	}

	/**
	 * 其它地点
	 */
	protected String fdOtherPlace;

	public String getFdOtherPlace() {
		return fdOtherPlace;
	}

	public void setFdOtherPlace(String fdOtherPlace) {
		this.fdOtherPlace = fdOtherPlace;
	}

	protected SysOrgElement docDept;

	/**
	 * Mapped to docDeptId and docDeptName in the form.
	 */
	public SysOrgElement getDocDept() {
		return docDept;
	}

	public void setDocDept(SysOrgElement docDept) {
		this.docDept = docDept;
	}

	/**
	 * 主持人
	 */
	protected SysOrgPerson fdHost;

	/**
	 * The host must be a person, while the organizer, control person and summary input person may
	 * be any SysOrgElement.
	 */
	public SysOrgPerson getFdHost() {
		return fdHost;
	}

	public void setFdHost(SysOrgPerson fdHost) {
		this.fdHost = fdHost;
	}

	/**
	 * 会议组织人
	 */
	protected SysOrgElement fdEmcee;

	public SysOrgElement getFdEmcee() {
		return fdEmcee;
	}

	public void setFdEmcee(SysOrgElement fdEmcee) {
		this.fdEmcee = fdEmcee;
	}

	protected SysOrgElement fdControlPerson;

	/**
	 * Mapped to fdControlPersonId and fdControlPersonName in the form.
	 */
	public SysOrgElement getFdControlPerson() {
		return fdControlPerson;
	}

	public void setFdControlPerson(SysOrgElement fdControlPerson) {
		this.fdControlPerson = fdControlPerson;
	}

	/**
	 * 纪要录入人
	 */
	protected SysOrgElement fdSummaryInputPerson;

	public SysOrgElement getFdSummaryInputPerson() {
		return fdSummaryInputPerson;
	}

	public void setFdSummaryInputPerson(SysOrgElement fdSummaryInputPerson) {
		this.fdSummaryInputPerson = fdSummaryInputPerson;
	}

	/**
	 * 参加人员
	 */
	protected List<SysOrgElement> fdAttendPersons = new ArrayList<SysOrgElement>();

	/**
	 * Each person list starts as an empty ArrayList, not null. A setter can still replace it with
	 * null, and getters return the stored list itself.
	 */
	public List<SysOrgElement> getFdAttendPersons() {
		return fdAttendPersons;
	}

	public void setFdAttendPersons(List<SysOrgElement> fdAttendPersons) {
		this.fdAttendPersons = fdAttendPersons;
	}

	/**
	 * 列席人员
	 */
	protected List<SysOrgElement> fdParticipantPersons = new ArrayList<SysOrgElement>();

	public List<SysOrgElement> getFdParticipantPersons() {
		return fdParticipantPersons;
	}

	public void setFdParticipantPersons(List<SysOrgElement> fdParticipantPersons) {
		this.fdParticipantPersons = fdParticipantPersons;
	}

	/**
	 * 邀请人员
	 */
	protected List<SysOrgElement> fdInvitePersons = new ArrayList<SysOrgElement>();

	public List<SysOrgElement> getFdInvitePersons() {
		return fdInvitePersons;
	}

	public void setFdInvitePersons(List<SysOrgElement> fdInvitePersons) {
		this.fdInvitePersons = fdInvitePersons;
	}

	protected List<SysOrgElement> fdBallotPersons = new ArrayList<SysOrgElement>();

	public List<SysOrgElement> getFdBallotPersons() {
		return fdBallotPersons;
	}

	public void setFdBallotPersons(List<SysOrgElement> fdBallotPersons) {
		this.fdBallotPersons = fdBallotPersons;
	}

	/**
	 * 抄送人员
	 */
	protected List<SysOrgElement> fdCopyToPersons = new ArrayList<SysOrgElement>();

	public List<SysOrgElement> getFdCopyToPersons() {
		return fdCopyToPersons;
	}

	public void setFdCopyToPersons(List<SysOrgElement> fdCopyToPersons) {
		this.fdCopyToPersons = fdCopyToPersons;
	}

	/**
	 * 会议议程
	 */
	protected List<KmImeetingAgenda> kmImeetingAgendas = new ArrayList<KmImeetingAgenda>();

	/**
	 * Each KmImeetingAgenda has its own fdMain reference, and adding an item to this list does not
	 * set it.
	 */
	public List<KmImeetingAgenda> getKmImeetingAgendas() {
		return kmImeetingAgendas;
	}

	public void setKmImeetingAgendas(List<KmImeetingAgenda> kmImeetingAgendas) {
		this.kmImeetingAgendas = kmImeetingAgendas;
	}

	/**
	 * Starts as FALSE rather than null, as do fdChangeMeetingFlag and fdSummaryFlag, so a new
	 * meeting reads as not notified, not changed and without a summary.
	 */
	protected Boolean isNotify = Boolean.FALSE;

	public Boolean getIsNotify() {
		return isNotify;
	}

	public void setIsNotify(Boolean isNotify) {
		this.isNotify = isNotify;
	}

	/**
	 * 是否变更过
	 */
	protected Boolean fdChangeMeetingFlag = Boolean.FALSE;

	public Boolean getFdChangeMeetingFlag() {
		return fdChangeMeetingFlag;
	}

	public void setFdChangeMeetingFlag(Boolean fdChangeMeetingFlag) {
		this.fdChangeMeetingFlag = fdChangeMeetingFlag;
	}

	/**
	 * 是否已录入纪要
	 */
	protected Boolean fdSummaryFlag = Boolean.FALSE;

	public Boolean getFdSummaryFlag() {
		return fdSummaryFlag;
	}

	public void setFdSummaryFlag(Boolean fdSummaryFlag) {
		this.fdSummaryFlag = fdSummaryFlag;
	}

	/**
	 * 会议纪要ID
	 */
	protected String fdSummaryId;

	/**
	 * Kept as a plain id string, not a linked object, and not checked here against fdSummaryFlag.
	 */
	public String getFdSummaryId() {
		return fdSummaryId;
	}

	public void setFdSummaryId(String fdSummaryId) {
		this.fdSummaryId = fdSummaryId;
	}

	/**
	 * 议程方案ID
	 */
	protected String fdSchemeId;

	/**
	 * A plain id string as well. KmImeetingAgenda links to its scheme by object, but this meeting
	 * only holds the scheme's id.
	 */
	public String getFdSchemeId() {
		return fdSchemeId;
	}

	public void setFdSchemeId(String fdSchemeId) {
		this.fdSchemeId = fdSchemeId;
	}

	/**
	 * 日程
	 */
	protected SysAgendaMain sysAgendaMain;

	public SysAgendaMain getSysAgendaMain() {
		return sysAgendaMain;
	}

	public void setSysAgendaMain(SysAgendaMain sysAgendaMain) {
		this.sysAgendaMain = sysAgendaMain;
	}

	/**
	 * Set while a meeting is taken in from an outside calendar; not stored.
	 */
	private transient Boolean synchroIn = Boolean.FALSE;

	/**
	 * Because the field is transient, it is left out of Java serialization. Field initializers do
	 * not run when such an object is restored, so a restored meeting reads null here, not FALSE.
	 */
	public Boolean getSynchroIn() {
		return synchroIn;
	}

	public void setSynchroIn(Boolean synchroIn) {
		this.synchroIn = synchroIn;
	}

	/**
	 * Created with each meeting and never replaced, since there is no setter; workflow code reads
	 * and fills this one object.
	 */
	private SysWfBusinessModel sysWfBusinessModel = new SysWfBusinessModel();

	@Override
	public SysWfBusinessModel getSysWfBusinessModel() {
		return sysWfBusinessModel;
	}

	/**
	 * Built with AttachmentDetailsForm.class, once per meeting. The getter returns this same map,
	 * and there is no setter.
	 */
	private AutoHashMap attachmentForms = new AutoHashMap(AttachmentDetailsForm.class);

	@Override
	public AutoHashMap getAttachmentForms() {
		return attachmentForms;
	}

	@Override
	public Class getFormClass() {
		return KmImeetingMainForm.class;
	}

	/**
	 * Shared by all meetings; filled on the first call of getToFormPropertyMap and reused after
	 * that.
	 */
	private static ModelToFormPropertyMap toFormPropertyMap;

	@Override
	public ModelToFormPropertyMap getToFormPropertyMap() {
		// Locking on the class object makes a second caller wait while the first one builds the
		// map. The map is therefore filled only once, and no caller of this method sees it half
		// built.
		synchronized (KmImeetingMain.class) {
		if (toFormPropertyMap == null) {
			toFormPropertyMap = new ModelToFormPropertyMap();
			// Parent mappings are copied in first, then the meeting's own entries are added.
			toFormPropertyMap.putAll(super.getToFormPropertyMap());
			toFormPropertyMap.put("docCreator.fdId", "docCreatorId");
			toFormPropertyMap.put("docCreator.fdName", "docCreatorName");
			// A dotted key reads a property of the linked object. For example, fdTemplate.fdId is
			// copied to fdTemplateId, and fdTemplate.fdName to fdTemplateName.
			toFormPropertyMap.put("fdTemplate.fdId", "fdTemplateId");
			toFormPropertyMap.put("fdTemplate.fdName", "fdTemplateName");
			toFormPropertyMap.put("fdPlace.fdId", "fdPlaceId");
			toFormPropertyMap.put("fdPlace.fdName", "fdPlaceName");
			toFormPropertyMap.put("docDept.fdId", "docDeptId");
			toFormPropertyMap.put("docDept.fdName", "docDeptName");
			toFormPropertyMap.put("fdHost.fdId", "fdHostId");
			toFormPropertyMap.put("fdHost.fdName", "fdHostName");
			toFormPropertyMap.put("fdEmcee.fdId", "fdEmceeId");
			toFormPropertyMap.put("fdEmcee.fdName", "fdEmceeName");
			toFormPropertyMap.put("fdControlPerson.fdId", "fdControlPersonId");
			toFormPropertyMap.put("fdControlPerson.fdName", "fdControlPersonName");
			toFormPropertyMap.put("fdSummaryInputPerson.fdId", "fdSummaryInputPersonId");
			toFormPropertyMap.put("fdSummaryInputPerson.fdName", "fdSummaryInputPersonName");
			// Each person list maps to two form strings; the arguments name the form's id and name
			// properties and the element properties fdId and fdName, in the same order.
			toFormPropertyMap.put("fdAttendPersons", new ModelConvertor_ModelListToString(
					"fdAttendPersonIds:fdAttendPersonNames", "fdId:fdName"));
			toFormPropertyMap.put("fdParticipantPersons", new ModelConvertor_ModelListToString(
					"fdParticipantPersonIds:fdParticipantPersonNames", "fdId:fdName"));
			toFormPropertyMap.put("fdInvitePersons", new ModelConvertor_ModelListToString(
					"fdInvitePersonIds:fdInvitePersonNames", "fdId:fdName"));
			toFormPropertyMap.put("fdBallotPersons", new ModelConvertor_ModelListToString(
					"fdBallotPersonIds:fdBallotPersonNames", "fdId:fdName"));
			toFormPropertyMap.put("fdCopyToPersons", new ModelConvertor_ModelListToString(
					"fdCopyToPersonIds:fdCopyToPersonNames", "fdId:fdName"));
			// Agenda items become a list of forms under kmImeetingAgendaForms rather than joined
			// strings.
			toFormPropertyMap.put("kmImeetingAgendas",
					new ModelConvertor_ModelListToFormList("kmImeetingAgendaForms"));
		}
		}
		// Returned outside the lock; by then this thread has either built the map or found it
		// built while holding the lock.
		return toFormPropertyMap;
	}
}
