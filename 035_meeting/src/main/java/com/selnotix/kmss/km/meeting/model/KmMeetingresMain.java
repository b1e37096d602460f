/*
 * Holds one request to borrow a meeting resource: its subject, proposer, department, the borrowed
 * KmMeetingresInfo, the linked KmMeetingMain and the borrow window. The window is kept as four
 * separate fields: a start date, a start time, a finish date and a finish time. Several getters
 * combine these on each call. getDateTime formats them into one string, the Order getters parse
 * that string back into a Date, and getFdTimeInterval subtracts the two DateUtil date-time
 * numbers. The Hbm accessor pairs expose the same four fields as Long values. getToFormPropertyMap
 * builds one static map, shared by every instance, for converting this model to
 * KmMeetingresMainForm.
 */
package com.selnotix.kmss.km.meeting.model;

import com.selnotix.kmss.common.convertor.ModelConvertor_Common;
import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.km.meeting.forms.KmMeetingresMainForm;
import com.selnotix.kmss.sys.attachment.forms.AttachmentDetailsForm;
import com.selnotix.kmss.sys.notify.interfaces.ISysNotifyModel;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.quartz.interfaces.ISysQuartzModel;
import com.selnotix.kmss.sys.right.interfaces.ExtendAuthModel;
import com.selnotix.kmss.sys.workflow.interfaces.ISysWfMainModel;
import com.selnotix.kmss.sys.workflow.interfaces.SysWfBusinessModel;
import com.selnotix.kmss.util.AutoHashMap;
import com.selnotix.kmss.util.DateUtil;
import com.selnotix.kmss.util.UserUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 会议资源借用申请 Model
 */
public class KmMeetingresMain extends ExtendAuthModel implements
		ISysNotifyModel, ISysQuartzModel, ISysWfMainModel {

	
	/**
	* 召开会议 多对一 关联引入的单据
	*/
	protected KmMeetingMain kmMeetingMain;

	
	public KmMeetingMain getKmMeetingMain() {
		return kmMeetingMain;
	}

	public void setKmMeetingMain(KmMeetingMain kmMeetingMain) {
		this.kmMeetingMain = kmMeetingMain;
	}

	/**
	 * 申请主题
	 */
	protected String docSubject;

	// 联系电话
	protected String fdCreatorTelphone;

	// 发布时间
	protected Date docPublishTime;

	public Date getDocPublishTime() {
		return this.docPublishTime;
	}

	public void setDocPublishTime(Date docPublishTime) {
		this.docPublishTime = docPublishTime;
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

	// 文档状态
	protected String docStatus;

	@Override
	public String getDocStatus() {
		return docStatus;
	}

	@Override
	public void setDocStatus(String docStatus) {
		this.docStatus = docStatus;
	}

	// 开始时间
	protected Date fdStartDate;

	public Date getFdStartDate() {
		return fdStartDate;
	}

	public void setFdStartDate(Date fdStartDate) {
		this.fdStartDate = fdStartDate;
	}

	// 会议的开始时间(包含年月日、时分秒，年月日暂时不用，用fdStartDate)
	protected Date fdStartTime;

	/**
	 * Builds a fresh Date by formatting fdStartTime with the "time" pattern and parsing it back,
	 * so only what that pattern writes survives. getFdFinishTime, by contrast, returns its field
	 * unchanged. getFdTimeInterval and getDateTime read the field directly, not through this
	 * getter.
	 */
	public Date getFdStartTime() {
		String dateStr = DateUtil.convertDateToString(fdStartTime, "time", null);
		return DateUtil.convertStringToDate(dateStr, "time", null);
	}

	public void setFdStartTime(Date fdStartTime) {
		this.fdStartTime = fdStartTime;
	}

	// 结束时间
	protected Date fdFinishDate;

	public Date getFdFinishDate() {
		return fdFinishDate;
	}

	public void setFdFinishDate(Date fdFinishDate) {
		this.fdFinishDate = fdFinishDate;
	}

	// 会议的结束时间(包含年月日、时分秒，年月日暂时不用，用fdFinishDate)
	protected Date fdFinishTime;

	public Date getFdFinishTime() {
		return fdFinishTime;
	}

	public void setFdFinishTime(Date fdFinishTime) {
		this.fdFinishTime = fdFinishTime;
	}

	// 资源后续是否被占用
	protected Boolean fdResourceContinue;

	public Boolean getFdResourceContinue() {
		return fdResourceContinue;
	}

	public void setFdResourceContinue(Boolean fdResourceContinue) {
		this.fdResourceContinue = fdResourceContinue;
	}

	// 拒绝理由
	protected String fdRefuceReason;

	public String getFdRefuceReason() {
		return fdRefuceReason;
	}

	public void setFdRefuceReason(String fdRefuceReason) {
		this.fdRefuceReason = fdRefuceReason;
	}

	// 借用原因
	protected String fdBorrowReason;

	public String getFdBorrowReason() {
		return fdBorrowReason;
	}

	public void setFdBorrowReason(String fdBorrowReason) {
		this.fdBorrowReason = fdBorrowReason;
	}

	// 归还时间
	protected Date fdReturnTime;

	public Date getFdReturnTime() {
		return fdReturnTime;
	}

	public void setFdReturnTime(Date fdReturnTime) {
		this.fdReturnTime = fdReturnTime;
	}

	protected String fdNotifyType;

	public String getFdNotifyType() {
		return this.fdNotifyType;
	}

	public void setFdNotifyType(String fdNotifyType) {
		this.fdNotifyType = fdNotifyType;
	}

	protected Long fdTimeInterval; // 借用时长

	/**
	 * Returns 0 unless the start date, start time, finish date and finish time are all set.
	 * Otherwise it returns DateUtil.getDateTimeNumber of the finish pair minus that of the start
	 * pair, recomputed on each call. The result is negative when the start pair gives the larger
	 * number. Nothing is stored, which is why the setter below discards its argument.
	 */
	public Long getFdTimeInterval() {
		if (this.fdStartDate != null && this.fdStartTime != null
				&& this.fdFinishDate != null && this.fdFinishTime != null) {
			return new Long(DateUtil.getDateTimeNumber(this.fdFinishDate,
					this.fdFinishTime)
					- DateUtil.getDateTimeNumber(this.fdStartDate, this.fdStartTime));
		} else
			return new Long(0);
	}

	// 借用时长由开始、结束时间计算得出，不保存传入值
	public void setFdTimeInterval(Long fdTimeInterval) {
	}

	// 结束前提醒
	protected Long fdBeforeFinishTimeRemind;

	public Long getFdBeforeFinishTimeRemind() {
		return fdBeforeFinishTimeRemind;
	}

	public void setFdBeforeFinishTimeRemind(Long fdBeforeFinishTimeRemind) {
		this.fdBeforeFinishTimeRemind = fdBeforeFinishTimeRemind;
	}

	protected Long fdRemindDistanceTime;

	public Long getFdRemindDistanceTime() {
		return fdRemindDistanceTime;
	}

	public void setFdRemindDistanceTime(Long fdRemindDistanceTime) {
		this.fdRemindDistanceTime = fdRemindDistanceTime;
	}

	protected Long fdRemindTimes;

	public Long getFdRemindTimes() {
		return fdRemindTimes;
	}

	public void setFdRemindTimes(Long fdRemindTimes) {
		this.fdRemindTimes = fdRemindTimes;
	}

	protected Long fdRemindTimeUnit;

	public Long getFdRemindTimeUnit() {
		return fdRemindTimeUnit;
	}

	public void setFdRemindTimeUnit(Long fdRemindTimeUnit) {
		this.fdRemindTimeUnit = fdRemindTimeUnit;
	}

	protected SysOrgElement docDept = null;

	public SysOrgElement getDocDept() {
		return docDept;
	}

	public void setDocDept(SysOrgElement docDept) {
		this.docDept = docDept;
	}

	// 关联待阅人员
	protected List mainOReader = new ArrayList();

	/**
	 * The four person lists start as empty ArrayLists, so their getters return an empty list
	 * rather than null until a setter passes something else. The lists are raw, so element types
	 * are not checked here.
	 */
	public List getMainOReader() {
		return mainOReader;
	}

	public void setMainOReader(List mainOReader) {
		this.mainOReader = mainOReader;
	}

	// 关联文件编辑人员
	protected List fdMainOEditor = new ArrayList();

	public List getFdMainOEditor() {
		return fdMainOEditor;
	}

	public void setFdMainOEditor(List mainOEditor) {
		this.fdMainOEditor = mainOEditor;
	}

	// 关联附件编辑人员
	protected List fdMainAEditor = new ArrayList();

	/**
	 * Returns the same list as getFdMainAEditor, under a name without the get prefix.
	 */
	public List mainAEditor() {
		return fdMainAEditor;
	}

	public void setFdMainAEditor(List mainAEditor) {
		this.fdMainAEditor = mainAEditor;
	}

	// 关联附件可阅读人员
	protected List fdMainAReader = new ArrayList();

	public List getFdMainAReader() {
		return fdMainAReader;
	}

	public void setFdMainAReader(List mainAReader) {
		this.fdMainAReader = mainAReader;
	}

	public Class getFormClass() {
		return KmMeetingresMainForm.class;
	}

	/**
	 * Static, so it is built once and then shared by every instance of this class.
	 */
	private static ModelToFormPropertyMap toFormPropertyMap;

	@Override
	public ModelToFormPropertyMap getToFormPropertyMap() {
		// Built on the first call only. The parent's entries are copied in first, so any key put
		// below replaces a parent entry with the same key.
		if (toFormPropertyMap == null) {
			toFormPropertyMap = new ModelToFormPropertyMap();
			toFormPropertyMap.putAll(super.getToFormPropertyMap());
			// Each key is a dotted path into a related model (the creator, department, resource or
			// proposer), and each value names the form field that receives it.
			toFormPropertyMap.put("docCreator.fdId", "docCreatorIds");
			toFormPropertyMap.put("docCreator.fdName", "docCreatorNames");
			toFormPropertyMap.put("docDept.fdId", "docDeptId");
			toFormPropertyMap.put("docDept.fdName", "docDeptName");
			toFormPropertyMap.put("fdResourceInfo.fdId", "fdResourceIds");
			toFormPropertyMap.put("fdResourceInfo.fdName", "fdResourceNames");
			toFormPropertyMap.put("fdResourceInfo.fdMeetingResource",
					"fdResourceType");
			toFormPropertyMap.put("fdProposer.fdId",
					"fdProposerIds");
			toFormPropertyMap.put("fdProposer.fdName",
					"fdProposerNames");

			// The four date and time fields get converters instead of plain names. The two times
			// use the "time" type and the two dates the "date" type, matching how the model splits
			// them.
			toFormPropertyMap.put("fdStartTime", new ModelConvertor_Common(
					"fdStartTime").setDateTimeType("time"));
			toFormPropertyMap.put("fdFinishTime", new ModelConvertor_Common(
					"fdFinishTime").setDateTimeType("time"));
			toFormPropertyMap.put("fdStartDate", new ModelConvertor_Common(
					"fdStartDate").setDateTimeType("date"));
			toFormPropertyMap.put("fdFinishDate", new ModelConvertor_Common(
					"fdFinishDate").setDateTimeType("date"));

		}
		return toFormPropertyMap;
	}

	// 申请人
	protected SysOrgElement fdProposer = null;

	public SysOrgElement getFdProposer() {
		return fdProposer;
	}

	public void setFdProposer(SysOrgElement fdProposer) {
		this.fdProposer = fdProposer;
	}

	public List getFdMainAEditor() {
		return fdMainAEditor;
	}

	// 借用的会议资源
	protected KmMeetingresInfo fdResourceInfo = null;

	public KmMeetingresInfo getFdResourceInfo() {
		return fdResourceInfo;
	}

	public void setFdResourceInfo(KmMeetingresInfo fdResourceInfo) {
		this.fdResourceInfo = fdResourceInfo;
	}

	// 抽签时间
	protected Date fdDrawDate;

	public Date getFdDrawDate() {
		return fdDrawDate;
	}

	public void setFdDrawDate(Date fdDrawDate) {
		this.fdDrawDate = fdDrawDate;
	}

	protected String fdStartDateTime;

	protected String fdFinishDateTime;

	/**
	 * Both getters compute the string on each call from the date and time fields through
	 * getDateTime.
	 */
	public String getFdStartDateTime() {
		return getDateTime(fdStartDate, fdStartTime);
	}

	public String getFdFinishDateTime() {
		return getDateTime(fdFinishDate, fdFinishTime);
	}

	/**
	 * Formats d1 with the "date" pattern and d2 with the "time" pattern and joins them with one
	 * space, giving the date text, a space, then the time text.
	 */
	public String getDateTime(Date d1, Date d2) {
		String Str1 = DateUtil.convertDateToString(d1, "date", null);
		String Str2 = DateUtil.convertDateToString(d2, "time", null);
		return Str1 + " " + Str2;
	}

	/**
	 * Each Hbm pair maps null to null in both directions. Dates are read out through
	 * DateUtil.getDateNumber but written back with new Date(long), so the setter treats the number
	 * as milliseconds since the epoch.
	 */
	public Long getHbmFinishDate() {
		if (this.fdFinishDate == null)
			return null;
		else
			return new Long(DateUtil.getDateNumber(this.fdFinishDate));
	}

	public void setHbmFinishDate(Long hbmFinishDate) {
		if (hbmFinishDate == null)
			this.fdFinishDate = null;
		else
			this.fdFinishDate = new Date(hbmFinishDate.longValue());
	}

	/**
	 * Unlike the date pair, the time pair uses DateUtil.getTimeNubmer and DateUtil.getTimeByNubmer
	 * in the two directions.
	 */
	public Long getHbmFinishTime() {
		if (this.fdFinishTime == null)
			return null;
		else
			return new Long(DateUtil.getTimeNubmer(this.fdFinishTime));
	}

	public void setHbmFinishTime(Long hbmFinishTime) {
		if (hbmFinishTime == null)
			this.fdFinishTime = null;
		else
			this.fdFinishTime = DateUtil.getTimeByNubmer(hbmFinishTime);
	}

	public Long getHbmStartDate() {
		if (this.fdStartDate == null)
			return null;
		else
			return new Long(DateUtil.getDateNumber(this.fdStartDate));
	}

	public void setHbmStartDate(Long hbmStartDate) {
		if (hbmStartDate == null)
			this.fdStartDate = null;
		else
			this.fdStartDate = new Date(hbmStartDate.longValue());
	}

	public Long getHbmStartTime() {
		if (this.fdStartTime == null)
			return null;
		else
			return new Long(DateUtil.getTimeNubmer(this.fdStartTime));
	}

	public void setHbmStartTime(Long hbmStartTime) {
		if (hbmStartTime == null)
			this.fdStartTime = null;
		else
			this.fdStartTime = DateUtil.getTimeByNubmer(hbmStartTime);
	}

	// 开始时间（日期+时间）
	protected Date fdOrderStartDateTime;

	// 由开始日期和开始时间计算，忽略传入值
	public void setFdOrderStartDateTime(Date fdOrderStartDateTime) {
		// Calls getLocale() on the result of UserUtil.getKMSSUser(), so a current user must be
		// available when this runs. The stored value is the same one getFdOrderStartDateTime
		// computes.
		this.fdOrderStartDateTime = DateUtil.convertStringToDate(getDateTime(
				this.fdStartDate, this.fdStartTime), DateUtil.PATTERN_DATETIME,
				UserUtil.getKMSSUser().getLocale());
	}

	/**
	 * Recomputed on each call rather than returning the stored field. The string from getDateTime
	 * is parsed with DateUtil.PATTERN_DATETIME in the current user's locale, so the result depends
	 * on that pattern reading the date, space, time text that getDateTime produces.
	 */
	public Date getFdOrderStartDateTime() {
		return DateUtil.convertStringToDate(this.getDateTime(this.fdStartDate,
				this.fdStartTime), DateUtil.PATTERN_DATETIME,
				UserUtil.getKMSSUser().getLocale());
	}

	/**
	 * Same as the start getter, built from fdFinishDate and fdFinishTime.
	 */
	public Date getFdOrderFinishDateTime() {
		return DateUtil.convertStringToDate(this.getDateTime(this.fdFinishDate,
				this.fdFinishTime), DateUtil.PATTERN_DATETIME,
				UserUtil.getKMSSUser().getLocale());
	}

	// 结束时间（日期+时间）
	protected Date fdOrderFinishDateTime;

	// 由结束日期和结束时间计算，忽略传入值
	public void setFdOrderFinishDateTime(Date fdOrderFinishDateTime) {
		// Like the start setter, this needs a current user for its locale.
		this.fdOrderFinishDateTime = DateUtil.convertStringToDate(getDateTime(
				this.fdFinishDate, this.fdFinishTime), DateUtil.PATTERN_DATETIME,
				UserUtil.getKMSSUser().getLocale());
	}

	/* ------------------------ 工作流实现用 ------------------------------- */
	private SysWfBusinessModel sysWfBusinessModel = new SysWfBusinessModel();

	/**
	 * Starts as a new SysWfBusinessModel for each instance, so the getter returns non-null unless
	 * the setter is given null.
	 */
	public SysWfBusinessModel getSysWfBusinessModel() {
		return sysWfBusinessModel;
	}

	public void setSysWfBusinessModel(SysWfBusinessModel sysWfBusinessModel) {
		this.sysWfBusinessModel = sysWfBusinessModel;
	}

	/**
	 * Always false, whatever the reader lists hold.
	 */
	public Boolean getAuthReaderFlag() {
		return new Boolean(false);
	}

	protected AutoHashMap attachmentForms = new AutoHashMap(
			AttachmentDetailsForm.class);

	/**
	 * The map is created per instance with AttachmentDetailsForm.class as its constructor
	 * argument.
	 */
	public AutoHashMap getAttachmentForms() {
		return attachmentForms;
	}

}
