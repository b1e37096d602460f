/*
 * Holds one borrow request for an item as strings bound from the web layer, covering who applies,
 * the borrow period, reasons and reminder settings, together with a workflow business form and
 * attachment forms. getToModelPropertyMap turns the applicant, proxy applicant, item and
 * department ids into SysOrgPerson, SysOrgElement, KmResourceInfo and SysOrgElement models, and
 * getModelClass names KmResourceMain as the target. reset blanks the fields, stamps today's date
 * into docCreateTime and replaces the workflow business form before the superclass resets its
 * part.
 */
package com.selnotix.kmss.km.resource.forms;

import com.selnotix.kmss.common.convertor.FormConvertor_IDToModel;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.km.resource.model.KmResourceInfo;
import com.selnotix.kmss.km.resource.model.KmResourceMain;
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

/**
 * 物品借用明细
 */
@SuppressWarnings("serial")
public class KmResourceMainForm extends ExtendAuthForm implements
		ISysWfMainForm {

	/**
	 * 申请主题
	 */
	private String docSubject = null;

	public String getDocSubject() {
		return docSubject;
	}

	public void setDocSubject(String docSubject) {
		this.docSubject = docSubject;
	}

	/**
	 * 申请人
	 */
	private String docCreatorIds = null;

	/**
	 * Ids and names come as pairs; only the id field has a converter, which resolves it to one
	 * SysOrgPerson in the model's docCreator property.
	 */
	private String docCreatorNames = null;

	/**
	 * 代申请人
	 */
	private String fdProposerIds = null;

	/**
	 * The proxy applicant id resolves to one SysOrgElement as fdProposer; this names field has no
	 * converter in this class.
	 */
	private String fdProposerNames = null;

	/**
	 * 申请部门
	 */
	private String docDeptId = null;

	private String docDeptName = null;

	public String getFdResourceNames() {
		return fdResourceNames;
	}

	public void setFdResourceNames(String fdResourceNames) {
		this.fdResourceNames = fdResourceNames;
	}

	/**
	 * 联系电话
	 */
	private String fdCreatorTelphone = null;

	public String getFdCreatorTelphone() {
		return fdCreatorTelphone;
	}

	public void setFdCreatorTelphone(String fdCreatorTelphone) {
		this.fdCreatorTelphone = fdCreatorTelphone;
	}

	/**
	 * 申请日期
	 */
	private String docCreateTime = null;

	public String getDocCreateTime() {
		return docCreateTime;
	}

	public void setDocCreateTime(String docCreateTime) {
		this.docCreateTime = docCreateTime;
	}

	/**
	 * 开始日期
	 */
	private String fdStartDate = null;

	/**
	 * Date and time of day are held in separate strings, for start and finish alike; this class
	 * neither parses them nor checks their order.
	 */
	public String getFdStartDate() {
		return fdStartDate;
	}

	public void setFdStartDate(String fdStartDate) {
		this.fdStartDate = fdStartDate;
	}

	/**
	 * 开始时间
	 */
	private String fdStartTime = null;

	public String getFdStartTime() {
		return fdStartTime;
	}

	public void setFdStartTime(String fdStartTime) {
		this.fdStartTime = fdStartTime;
	}

	/**
	 * 结束日期
	 */
	private String fdFinishDate = null;

	public String getFdFinishDate() {
		return fdFinishDate;
	}

	public void setFdFinishDate(String fdFinishDate) {
		this.fdFinishDate = fdFinishDate;
	}

	/**
	 * 结束时间
	 */
	private String fdFinishTime = null;

	public String getFdFinishTime() {
		return fdFinishTime;
	}

	public void setFdFinishTime(String fdFinishTime) {
		this.fdFinishTime = fdFinishTime;
	}

	/**
	 * 持续时间
	 */
	private String fdResourceContinue = null;

	/**
	 * Kept as entered; nothing in this class derives it from the start and finish values.
	 */
	public String getFdResourceContinue() {
		return fdResourceContinue;
	}

	public void setFdResourceContinue(String fdResourceContinue) {
		this.fdResourceContinue = fdResourceContinue;
	}

	/**
	 * 物品
	 */
	private String fdResourceIds = null;
	private String fdResourceNames = null;

	/**
	 * The value converts to a single KmResourceInfo in fdResourceInfo, the same model property
	 * KmResourceInfoContainsForm fills from fdInfoId.
	 */
	public String getFdResourceIds() {
		return fdResourceIds;
	}

	public void setFdResourceIds(String fdResourceIds) {
		this.fdResourceIds = fdResourceIds;
	}

	/**
	 * 拒绝原因
	 */
	private String fdRefuceReason = null;

	public String getFdRefuceReason() {
		return fdRefuceReason;
	}

	public void setFdRefuceReason(String fdRefuceReason) {
		this.fdRefuceReason = fdRefuceReason;
	}

	/**
	 * 借用事由
	 */
	private String fdBorrowReason = null;

	public String getFdBorrowReason() {
		return fdBorrowReason;
	}

	public void setFdBorrowReason(String fdBorrowReason) {
		this.fdBorrowReason = fdBorrowReason;
	}

	/**
	 * 归还时间
	 */
	private String fdReturnTime = null;

	public String getFdReturnTime() {
		return fdReturnTime;
	}

	public void setFdReturnTime(String fdReturnTime) {
		this.fdReturnTime = fdReturnTime;
	}

	/**
	 * 通知方式
	 */
	private String fdNotifyType = null;

	public String getFdNotifyType() {
		return fdNotifyType;
	}

	public void setFdNotifyType(String fdNotifyType) {
		this.fdNotifyType = fdNotifyType;
	}

	/**
	 * 归还前提醒
	 */
	private String fdBeforeFinishTimeRemind = null;

	public String getFdBeforeFinishTimeRemind() {
		return fdBeforeFinishTimeRemind;
	}

	public void setFdBeforeFinishTimeRemind(String fdBeforeFinishTimeRemind) {
		this.fdBeforeFinishTimeRemind = fdBeforeFinishTimeRemind;
	}

	/**
	 * 间隔
	 */
	private String fdRemindDistanceTime = null;

	/**
	 * Interval, count and unit are kept as separate strings with no conversion in this class.
	 */
	public String getFdRemindDistanceTime() {
		return fdRemindDistanceTime;
	}

	public void setFdRemindDistanceTime(String fdRemindDistanceTime) {
		this.fdRemindDistanceTime = fdRemindDistanceTime;
	}

	/**
	 * 次数
	 */
	private String fdRemindTimes = null;

	public String getFdRemindTimes() {
		return fdRemindTimes;
	}

	public void setFdRemindTimes(String fdRemindTimes) {
		this.fdRemindTimes = fdRemindTimes;
	}

	/**
	 * 提醒时间单位
	 */
	private String fdRemindTimeUnit = null;

	public String getFdRemindTimeUnit() {
		return fdRemindTimeUnit;
	}

	public void setFdRemindTimeUnit(String fdRemindTimeUnit) {
		this.fdRemindTimeUnit = fdRemindTimeUnit;
	}

	/**
	 * （非转换字段）阅读者情况
	 */
	private String authReaderFlag = null;

	public String getAuthReaderFlag() {
		return authReaderFlag;
	}

	public void setAuthReaderFlag(String authReaderFlag) {
		this.authReaderFlag = authReaderFlag;
	}

	/**
	 * One map for all instances, built on the first call; concurrent first calls may each build an
	 * equal map, and volatile hands other threads only a finished one.
	 */
	private static volatile FormToModelPropertyMap formToModelPropertyMap;

	public FormToModelPropertyMap getToModelPropertyMap() {
		if (formToModelPropertyMap == null) {
			FormToModelPropertyMap map = new FormToModelPropertyMap();
			// Superclass entries first, so the four ids below override any same-named keys.
			map.putAll(super.getToModelPropertyMap());
			// 申请人
			map.put("docCreatorIds",
					new FormConvertor_IDToModel("docCreator",
							SysOrgPerson.class));
			// 代申请人
			map.put("fdProposerIds",
					new FormConvertor_IDToModel("fdProposer",
							SysOrgElement.class));	
			// 物品
			map.put("fdResourceIds",
					new FormConvertor_IDToModel("fdResourceInfo",
							KmResourceInfo.class));
			// 申请部门
			map.put("docDeptId", new FormConvertor_IDToModel(
					"docDept", SysOrgElement.class));
			// Assigned only after all puts, so a reader that sees a non-null field sees the full
			// map.
			formToModelPropertyMap = map;
		}

		return formToModelPropertyMap;
	}

	/**
	 * docStatus comes from the superclass; the first character is returned, e.g. "2" for "20", and
	 * since reset sets docStatus to null, right after reset this returns null.
	 */
	public String getDocStatusFirstDigit() {
		if (docStatus == null) {
			return null;
		}
		return docStatus.substring(0, 1);
	}

	public void reset(ActionMapping mapping,
			HttpServletRequest request) {
		docSubject = null;
		docCreatorIds = null;
		docCreatorNames = null;
		fdProposerIds = null;
		fdProposerNames = null;
		docDeptId = null;
		docDeptName = null;
		fdCreatorTelphone = null;
		// Prefills the request date with today, formatted by DateUtil in the "date" style for the
		// request's locale, so a new request shows the current date instead of a blank.
		docCreateTime = DateUtil.convertDateToString(new Date(), "date",	request.getLocale());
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
		// A fresh SysWfBusinessForm replaces the old one instead of being cleared, so workflow
		// data from an earlier use of this form is dropped.
		sysWfBusinessForm = new SysWfBusinessForm();
		fdDrawDate = null;
		// Runs after this class's own fields are cleared, so the superclass resets its fields
		// last.
		super.reset(mapping, request);
	}

	public Class getModelClass() {
		return KmResourceMain.class;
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
	 * Created eagerly so getSysWfBusinessForm does not return null unless a caller sets null.
	 */
	private SysWfBusinessForm sysWfBusinessForm = new SysWfBusinessForm();

	public SysWfBusinessForm getSysWfBusinessForm() {
		return sysWfBusinessForm;
	}

	public void setSysWfBusinessForm(SysWfBusinessForm sysWfBusinessForm) {
		this.sysWfBusinessForm = sysWfBusinessForm;
	}

	/**
	 * Has no converter here; reset clears it along with the other request fields.
	 */
	private String fdDrawDate = null;

	public String getFdDrawDate() {
		return fdDrawDate;
	}

	public void setFdDrawDate(String fdDrawDate) {
		this.fdDrawDate = fdDrawDate;
	}

	/**
	 * Created with AttachmentDetailsForm as the value class; only a getter exposes it.
	 */
	private AutoHashMap attachmentForms = new AutoHashMap(
			AttachmentDetailsForm.class);

	public AutoHashMap getAttachmentForms() {
		return attachmentForms;
	}

}
