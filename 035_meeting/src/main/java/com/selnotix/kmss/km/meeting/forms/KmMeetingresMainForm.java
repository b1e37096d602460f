/*
 * Carries one resource request record between the web layer and the KmMeetingresMain model:
 * applicant, proposer and department, start and finish date and time, the requested resource, and
 * the borrowing, refusal and reminder settings, all kept as strings. reset blanks these fields,
 * stamps docCreateTime with today's date in the request locale, gives the workflow business form a
 * fresh instance, and then runs the base reset. getToModelPropertyMap builds one class-wide map
 * under a lock on the class, turning the creator, proposer, resource and department ID fields into
 * model references. An attachment map and the workflow form travel with the record.
 */
package com.selnotix.kmss.km.meeting.forms;

import com.selnotix.kmss.common.convertor.FormConvertor_IDToModel;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.km.meeting.model.KmMeetingresInfo;
import com.selnotix.kmss.km.meeting.model.KmMeetingresMain;
import com.selnotix.kmss.sys.attachment.forms.AttachmentDetailsForm;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.sys.right.interfaces.ExtendAuthForm;
import com.selnotix.kmss.sys.workflow.interfaces.ISysWfMainForm;
import com.selnotix.kmss.sys.workflow.interfaces.SysWfBusinessForm;
import com.selnotix.kmss.util.AutoArrayList;
import com.selnotix.kmss.util.AutoHashMap;
import com.selnotix.kmss.util.DateUtil;

import java.util.Date;

import javax.servlet.http.HttpServletRequest;

import com.selnotix.kmss.web.action.ActionMapping;

public class KmMeetingresMainForm extends ExtendAuthForm implements ISysWfMainForm{

	private String docSubject = null;

	// 申请人
	private String docCreatorIds = null;

	private String docCreatorNames = null;
	
	/**
	 * Proposer IDs map to "fdProposer" as a SysOrgElement, while the creator ID maps to a
	 * SysOrgPerson, so the two are loaded as different types.
	 */
	private String fdProposerIds = null;
	
	private String fdProposerNames = null;

	// 部门
	private String docDeptId = null;

	private String docDeptName = null;

	// 联系方式
	private String fdCreatorTelphone = null;

	// 申请时间
	private String docCreateTime = null;

	// 状态
	private String docStatus = null;

	// 开始日期
	private String fdStartDate = null;

	// 开始时间
	private String fdStartTime = null;

	// 结束日期
	private String fdFinishDate = null;

	// 结束时间
	private String fdFinishTime = null;

	// 资源是否连续
	private String fdResourceContinue = null;

	// 预订资源
	private String fdResourceIds = null;

	private String fdResourceNames = null;
	
	private String fdResourceType = null;

	// 拒绝原因
	private String fdRefuceReason = null;

	// 借用原因
	private String fdBorrowReason = null;

	// 资源返还时间
	private String fdReturnTime = null;
	
	// 借用资源 领取日期
	private String fdDrawDate = null;

	// 通知类型
	private String fdNotifyType = null;

	// 会议召开前多久提醒（天,小时,分钟）
	private String fdBeforeFinishTimeRemind = null;

	// 多长时间检查提醒情况（天,小时,分钟）
	private String fdRemindDistanceTime = null;

	// 提醒次数
	private String fdRemindTimes = null;

	// 提醒时间单位（天,小时,分钟）
	private String fdRemindTimeUnit = null;

	/**
	 * reset clears it, and it has no entry in the property map built below.
	 */
	private String authReaderFlag = null;

	public String getFdResourceType() {
		return fdResourceType;
	}

	public void setFdResourceType(String fdResourceType) {
		this.fdResourceType = fdResourceType;
	}

	public String getAuthReaderFlag() {
		return authReaderFlag;
	}

	public void setAuthReaderFlag(String authReaderFlag) {
		this.authReaderFlag = authReaderFlag;
	}

	/**
	 * Returns the first character of docStatus, or null; "20" gives "2". reset leaves docStatus
	 * null here, so a freshly reset form returns null; an empty string would make substring throw.
	 */
	public String getDocStatusFirstDigit() {
		if (docStatus == null)
			return null;
		else
			return docStatus.substring(0, 1);
	}

	public String getDocSubject() {
		return docSubject;
	}

	public void setDocSubject(String docSubject) {
		this.docSubject = docSubject;
	}

	public String getFdCreatorTelphone() {
		return fdCreatorTelphone;
	}

	public void setFdCreatorTelphone(String fdCreatorTelphone) {
		this.fdCreatorTelphone = fdCreatorTelphone;
	}

	public String getDocCreateTime() {
		return docCreateTime;
	}

	public void setDocCreateTime(String docCreateTime) {
		this.docCreateTime = docCreateTime;
	}

	@Override
	public String getDocStatus() {
		return docStatus;
	}

	@Override
	public void setDocStatus(String docStatus) {
		this.docStatus = docStatus;
	}

	public String getFdStartDate() {
		return fdStartDate;
	}

	public void setFdStartDate(String fdStartDate) {
		this.fdStartDate = fdStartDate;
	}

	public String getFdStartTime() {
		return fdStartTime;
	}

	public void setFdStartTime(String fdStartTime) {
		this.fdStartTime = fdStartTime;
	}

	public String getFdFinishDate() {
		return fdFinishDate;
	}

	public void setFdFinishDate(String fdFinishDate) {
		this.fdFinishDate = fdFinishDate;
	}

	public String getFdFinishTime() {
		return fdFinishTime;
	}

	public void setFdFinishTime(String fdFinishTime) {
		this.fdFinishTime = fdFinishTime;
	}

	public String getFdResourceContinue() {
		return fdResourceContinue;
	}

	public void setFdResourceContinue(String fdResourceContinue) {
		this.fdResourceContinue = fdResourceContinue;
	}

	public String getFdResourceIds() {
		return fdResourceIds;
	}

	public void setFdResourceIds(String fdResourceIds) {
		this.fdResourceIds = fdResourceIds;
	}

	public String getFdResourceNames() {
		return fdResourceNames;
	}

	public void setFdResourceNames(String fdResourceNames) {
		this.fdResourceNames = fdResourceNames;
	}

	public String getFdRefuceReason() {
		return fdRefuceReason;
	}

	public void setFdRefuceReason(String fdRefuceReason) {
		this.fdRefuceReason = fdRefuceReason;
	}

	public String getFdBorrowReason() {
		return fdBorrowReason;
	}

	public void setFdBorrowReason(String fdBorrowReason) {
		this.fdBorrowReason = fdBorrowReason;
	}

	public String getFdReturnTime() {
		return fdReturnTime;
	}

	public void setFdReturnTime(String fdReturnTime) {
		this.fdReturnTime = fdReturnTime;
	}

	

	public String getFdNotifyType() {
		return fdNotifyType;
	}

	public void setFdNotifyType(String fdNotifyType) {
		this.fdNotifyType = fdNotifyType;
	}

	public String getFdBeforeFinishTimeRemind() {
		return fdBeforeFinishTimeRemind;
	}

	public void setFdBeforeFinishTimeRemind(String fdBeforeFinishTimeRemind) {
		this.fdBeforeFinishTimeRemind = fdBeforeFinishTimeRemind;
	}

	public String getFdRemindDistanceTime() {
		return fdRemindDistanceTime;
	}

	public void setFdRemindDistanceTime(String fdRemindDistanceTime) {
		this.fdRemindDistanceTime = fdRemindDistanceTime;
	}

	public String getFdRemindTimes() {
		return fdRemindTimes;
	}

	public void setFdRemindTimes(String fdRemindTimes) {
		this.fdRemindTimes = fdRemindTimes;
	}

	public String getFdRemindTimeUnit() {
		return fdRemindTimeUnit;
	}

	public void setFdRemindTimeUnit(String fdRemindTimeUnit) {
		this.fdRemindTimeUnit = fdRemindTimeUnit;
	}

	/**
	 * Shared by all instances and built once; unlike the map in KmMeetingresInfoForm, it is not
	 * volatile and is read and written only inside the class lock in the method below.
	 */
	private static FormToModelPropertyMap formToModelPropertyMap = null;

	@Override
	public FormToModelPropertyMap getToModelPropertyMap() {
		// Every call takes the lock on KmMeetingresMainForm.class, so only one thread builds the
		// map and later callers see it filled; the return also sits inside the lock.
		synchronized (KmMeetingresMainForm.class) {
		if (formToModelPropertyMap == null) {
			formToModelPropertyMap = new FormToModelPropertyMap();
			// Inherited entries are copied first, then the four ID fields below are added.
			formToModelPropertyMap.putAll(super.getToModelPropertyMap());
			// The creator ID becomes the model's "docCreator", loaded as SysOrgPerson.
			formToModelPropertyMap.put("docCreatorIds",
					new FormConvertor_IDToModel("docCreator",
							SysOrgPerson.class));
			formToModelPropertyMap.put("fdProposerIds",
					new FormConvertor_IDToModel("fdProposer",
							SysOrgElement.class));

			// fdResourceIds goes through the same single-ID converter as the other fields,
			// targeting "fdResourceInfo" of type KmMeetingresInfo.
			formToModelPropertyMap.put("fdResourceIds",
					new FormConvertor_IDToModel("fdResourceInfo",
							KmMeetingresInfo.class));

			// The department ID becomes "docDept", loaded as SysOrgElement.
			formToModelPropertyMap.put("docDeptId",
					new FormConvertor_IDToModel("docDept",
							SysOrgElement.class));
		}
		return formToModelPropertyMap;
		}
	}

	@Override
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		// Blanks the request fields before the base reset; docCreateTime is the only field given a
		// new value rather than null.
		docSubject = null;
		docCreatorIds = null;
		docCreatorNames = null;
		fdProposerIds = null;
		fdProposerNames = null;
		docDeptId = null;
		docDeptName = null;
		fdCreatorTelphone = null;
		// Formats the current time with the "date" pattern in the request locale, so a new form
		// shows today's date as its creation time; request must not be null, because getLocale is
		// called on it.
		docCreateTime = DateUtil.convertDateToString(new Date(), "date",
				request.getLocale());
		docStatus = null;
		fdStartDate = null;
		fdStartTime = null;
		fdFinishDate = null;
		fdFinishTime = null;
		fdResourceContinue = null;
		fdResourceIds = null;
		fdResourceNames = null;
		fdRefuceReason = null;
		fdBorrowReason = null;
		fdReturnTime = null;
		fdNotifyType = null;
		fdBeforeFinishTimeRemind = null;
		fdRemindDistanceTime = null;
		fdRemindTimes = null;
		fdRemindTimeUnit = null;
		authReaderFlag = null;
		// A new SysWfBusinessForm replaces the old one instead of clearing it, so a reference
		// taken before reset keeps the previous state.
		sysWfBusinessForm = new SysWfBusinessForm();
		fdDrawDate = null;
		// The base reset runs only after this class's fields are restored.
		super.reset(mapping, request);
	}

	/**
	 * The model type the property map above converts into.
	 */
	public Class getModelClass() {
		return KmMeetingresMain.class;
	}

	public String getDocCreatorIds() {
		return docCreatorIds;
	}

	public void setDocCreatorIds(String docCreatorIds) {
		this.docCreatorIds = docCreatorIds;
	}

	public String getDocCreatorNames() {
		return docCreatorNames;
	}

	public void setDocCreatorNames(String docCreatorNames) {
		this.docCreatorNames = docCreatorNames;
	}

	public String getDocDeptName() {
		return docDeptName;
	}

	public void setDocDeptName(String docDeptName) {
		this.docDeptName = docDeptName;
	}

	public String getDocDeptId() {
		return docDeptId;
	}

	public void setDocDeptId(String docDeptId) {
		this.docDeptId = docDeptId;
	}

	public String getFdProposerIds() {
		return fdProposerIds;
	}

	public void setFdProposerIds(String fdProposerIds) {
		this.fdProposerIds = fdProposerIds;
	}

	public String getFdProposerNames() {
		return fdProposerNames;
	}

	public void setFdProposerNames(String fdProposerNames) {
		this.fdProposerNames = fdProposerNames;
	}

	private AutoArrayList autoArrayList = null;

	public AutoArrayList getAutoArrayList() {
		return autoArrayList;
	}

	public void setAutoArrayList(AutoArrayList autoArrayList) {
		this.autoArrayList = autoArrayList;
	}

	/**
	 * Starts non-null and reset installs a fresh one, so the getter returns non-null unless the
	 * setter is given null.
	 */
	private SysWfBusinessForm sysWfBusinessForm = new SysWfBusinessForm();

	public SysWfBusinessForm getSysWfBusinessForm() {
		return sysWfBusinessForm;
	}

	public void setSysWfBusinessForm(SysWfBusinessForm sysWfBusinessForm) {
		this.sysWfBusinessForm = sysWfBusinessForm;
	}

	public String getFdDrawDate() {
		return fdDrawDate;
	}

	public void setFdDrawDate(String fdDrawDate) {
		this.fdDrawDate = fdDrawDate;
	}

	/**
	 * Keyed map typed by AttachmentDetailsForm; it has only a getter, and reset does not touch it.
	 */
	private AutoHashMap attachmentForms = new AutoHashMap(AttachmentDetailsForm.class);
	
	public AutoHashMap getAttachmentForms() {
	    return attachmentForms;
	}
}
