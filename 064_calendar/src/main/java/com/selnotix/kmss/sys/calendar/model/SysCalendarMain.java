/*
 * Holds one calendar entry: subject, place, privacy, reminder and busy settings, owner, category,
 * a start and finish moment each split into a date part and a time part, and child lists of time
 * slots and cycle tasks. Each date or time part lives in a Date field and is exposed again as a
 * Long Hbm* property converted through DateUtil, so both views read and write the same field. The
 * start and finish strings are rebuilt from those fields on every read. getToFormPropertyMap,
 * built once for the class, and getFormClass tell the shared converters how to copy this model
 * into SysCalendarMainForm.
 */
package com.selnotix.kmss.sys.calendar.model;

import com.selnotix.kmss.common.convertor.ModelConvertor_ModelListToFormList;
import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.sys.bookmark.interfaces.ISysBookmarkModel;
import com.selnotix.kmss.sys.calendar.forms.SysCalendarMainForm;
import com.selnotix.kmss.sys.notify.interfaces.ISysNotifyModel;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.quartz.interfaces.ISysQuartzModel;
import com.selnotix.kmss.sys.right.interfaces.BaseAuthModel;
import com.selnotix.kmss.util.DateUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Besides its own fields it inherits from BaseAuthModel and is typed as a quartz, notify and
 * bookmark model, so code written against those interfaces can accept it.
 */
public class SysCalendarMain extends BaseAuthModel implements ISysQuartzModel,ISysNotifyModel
,ISysBookmarkModel
{

	private String fdModelName;
	
	private String fdModelId;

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

	protected String docSubject;

	protected String fdPlace;

	/**
	 * 是否私有
	 */
	protected Boolean fdPrivate;

	/**
	 * 通知方式
	 */
	protected String fdNotifyType;

	/**
	 * 开始前提醒
	 */
	protected Long fdBeforeStartTimeRemind = new Long(0);

	/**
	 * 提醒时间单位
	 */
	protected Long fdRemindTimeUnit = new Long(0);

	/**
	 * 提醒间隔时间
	 */
	protected Long fdRemindDistanceTime = new Long(0);

	/**
	 * 提醒次数
	 */
	protected Long fdRemindTimes = new Long(0);
	

	/**
	 * Repeat count kept as a String and null by default, unlike the Long reminder fields above,
	 * which start at zero rather than null.
	 */
	protected String fdRepeatTimes = null;

	/**
	 * Defaults to FALSE, so a new entry reads as a timed event and the getter returns FALSE rather
	 * than null until a setter changes it.
	 */
	private Boolean fdIsAlldayEvent=Boolean.FALSE;

	private String fdBusyDegree = null;

	protected Boolean fdIsFire;

	/**
	 * 是否开始任务
	 */
	protected Boolean fdStartTask;

	// 是否显示日程
	protected Boolean fdIsShowOnCalendar;

	/**
	 * 重要性
	 */
	protected String fdImportance;

	/**
	 * 周期任务
	 */
	protected String fdTimingTask;
	protected String fdTimingRepeal;
	private String fdMomentCreat;
	
	/**
	 * 进度
	 */
	protected String fdProgress;

	protected Date docAlterTime;

	protected String fdCalendarCycleTask;

	/**
	 * 备注
	 */
	protected String fdDescription;

	/**
	 * Category and owner start unset; getToFormPropertyMap reads their fdId and fdName into flat
	 * form fields.
	 */
	protected SysCalendarType sysCalendarType = null;

	protected SysOrgElement fdBelongPerson = null;

	public void recalculateFields() {
	}

	// 定时任务开始时间
	private Date fdTaskStartTime = null;
	// 定时任务结束时间
	private Date fdTaskFinishTime = null;
	// 定时任务的cron表达式
	private String fdTaskCron = null;
	// 定时任务的执行周期
	private String fdCycle = null;

	public Date getFdTaskStartTime() {
		return fdTaskStartTime;
	}

	public void setFdTaskStartTime(Date fdTaskStartTime) {
		this.fdTaskStartTime = fdTaskStartTime;
	}

	public Date getFdTaskFinishTime() {
		return fdTaskFinishTime;
	}

	public void setFdTaskFinishTime(Date fdTaskFinishTime) {
		this.fdTaskFinishTime = fdTaskFinishTime;
	}

	public String getFdTaskCron() {
		return fdTaskCron;
	}

	public void setFdTaskCron(String fdTaskCron) {
		this.fdTaskCron = fdTaskCron;
	}

	public String getFdCycle() {
		return fdCycle;
	}

	public void setFdCycle(String fdCycle) {
		this.fdCycle = fdCycle;
	}

	public String getDocSubject() {
		return docSubject;
	}

	public void setDocSubject(String docSubject) {
		this.docSubject = docSubject;
	}

	public String getFdPlace() {
		return fdPlace;
	}

	public void setFdPlace(String fdPlace) {
		this.fdPlace = fdPlace;
	}

	public Boolean getFdPrivate() {
		return fdPrivate;
	}

	public void setFdPrivate(Boolean fdPrivate) {
		this.fdPrivate = fdPrivate;
	}

	public String getFdNotifyType() {
		return fdNotifyType;
	}

	public void setFdNotifyType(String fdNotifyType) {
		this.fdNotifyType = fdNotifyType;
	}

	public Long getFdBeforeStartTimeRemind() {
		return fdBeforeStartTimeRemind;
	}

	public void setFdBeforeStartTimeRemind(Long fdBeforeStartTimeRemind) {
		this.fdBeforeStartTimeRemind = fdBeforeStartTimeRemind;
	}

	public Long getFdRemindTimeUnit() {
		return fdRemindTimeUnit;
	}

	public void setFdRemindTimeUnit(Long fdRemindTimeUnit) {
		this.fdRemindTimeUnit = fdRemindTimeUnit;
	}

	public Long getFdRemindDistanceTime() {
		return fdRemindDistanceTime;
	}

	public void setFdRemindDistanceTime(Long fdRemindDistanceTime) {
		this.fdRemindDistanceTime = fdRemindDistanceTime;
	}

	public Long getFdRemindTimes() {
		return fdRemindTimes;
	}

	public void setFdRemindTimes(Long fdRemindTimes) {
		this.fdRemindTimes = fdRemindTimes;
	}

	public Boolean getFdStartTask() {
		return fdStartTask;
	}

	public void setFdStartTask(Boolean fdStartTask) {
		this.fdStartTask = fdStartTask;
	}

	public Boolean getFdIsShowOnCalendar() {
		return fdIsShowOnCalendar;
	}

	public void setFdIsShowOnCalendar(Boolean fdIsShowOnCalendar) {
		this.fdIsShowOnCalendar = fdIsShowOnCalendar;
	}

	public String getFdImportance() {
		return fdImportance;
	}

	public void setFdImportance(String fdImportance) {
		this.fdImportance = fdImportance;
	}

	public String getFdProgress() {
		return fdProgress;
	}

	public void setFdProgress(String fdProgress) {
		this.fdProgress = fdProgress;
	}

	public Date getDocAlterTime() {
		return docAlterTime;
	}

	public void setDocAlterTime(Date docAlterTime) {
		this.docAlterTime = docAlterTime;
	}

	public String getFdCalendarCycleTask() {
		return fdCalendarCycleTask;
	}

	public void setFdCalendarCycleTask(String fdCalendarCycleTask) {
		this.fdCalendarCycleTask = fdCalendarCycleTask;
	}

	public String getFdDescription() {
		return fdDescription;
	}

	public void setFdDescription(String fdDescription) {
		this.fdDescription = fdDescription;
	}

	public SysCalendarType getSysCalendarType() {
		return sysCalendarType;
	}

	public void setSysCalendarType(SysCalendarType sysCalendarType) {
		this.sysCalendarType = sysCalendarType;
	}

	public SysOrgElement getFdBelongPerson() {
		return fdBelongPerson;
	}

	public void setFdBelongPerson(SysOrgElement fdBelongPerson) {
		this.fdBelongPerson = fdBelongPerson;
	}

	/**
	 * Last editor; exported to the form as docAlterorName and docAltereId.
	 */
	protected SysOrgElement docAlteror = null;

	public SysOrgElement getDocAlteror() {
		return docAlteror;
	}

	public void setDocAlteror(SysOrgElement docAlteror) {
		this.docAlteror = docAlteror;
	}

	/**
	 * Both child lists start as empty ArrayLists, so callers can add items before any setter runs;
	 * the setters replace the list reference itself and accept null.
	 */
	private List sysCalendarMainTimeList = new ArrayList();

	private List sysCalendarCycleTaskList = new ArrayList();

	/**
	 * Shared by every instance; volatile, so a thread that sees it non-null also sees the entries
	 * put in before it was published.
	 */
	private static volatile ModelToFormPropertyMap toFormPropertyMap;

	@Override
	public ModelToFormPropertyMap getToFormPropertyMap() {
		if (toFormPropertyMap == null) {
			// Local variable shadowing the static field: the map is filled completely here and
			// only then published, so no thread reads a half-built map. Two threads racing past
			// the null check may each build one; their contents match and the last assignment
			// wins.
			ModelToFormPropertyMap toFormPropertyMap = new ModelToFormPropertyMap();
			// Inherited entries go in first, so any later put with the same key replaces the
			// parent's mapping.
			toFormPropertyMap.putAll(super.getToFormPropertyMap());
			// Each key is a property path on this model and each value the matching property name
			// on the form; nested paths such as docAlteror.fdName flatten a related object into
			// plain form fields.
			toFormPropertyMap.put("docAlteror.fdName", "docAlterorName");
			toFormPropertyMap.put("docAlteror.fdId", "docAltereId");
			toFormPropertyMap.put("docCreator.fdName", "docCreatorName");
			toFormPropertyMap.put("docCreator.fdId", "docCreatorId");
			toFormPropertyMap.put("fdBelongPerson.fdId", "fdBelongPersonId");
			toFormPropertyMap.put("fdBelongPerson.fdName",
					"fdBelongPersonName");
			toFormPropertyMap.put("sysCalendarType.fdId", "sysCalendarTypeId");
			toFormPropertyMap.put("sysCalendarType.fdName",
					"sysCalendarTypeName");
			// Instead of a name, this entry supplies a converter that turns the cycle task list
			// into the form's sysCalendarCycleTaskFormList; the time slot list is not named in
			// these puts.
			toFormPropertyMap.put("sysCalendarCycleTaskList",
					new ModelConvertor_ModelListToFormList(
							"sysCalendarCycleTaskFormList"));
			SysCalendarMain.toFormPropertyMap = toFormPropertyMap;
		}
		// Outside the if block this name refers to the static field again, so callers get the
		// published map.
		return toFormPropertyMap;
	}

	public Class getFormClass() {
		return SysCalendarMainForm.class;
	}

	protected Date fdStartDate;// 开始日期

	protected Date fdStartTime;// 开始時間

	protected Date fdFinishDate;// 结束日期

	protected Date fdFinishTime;// 结束時間

	protected String fdStartDateTime;// 开始日期加时间

	protected String fdFinishDateTime;// 结束日期加时间
	
	public Date getFdStartDate() {
		return fdStartDate;
	}

	public void setFdStartDate(Date fdStartDate) {
		this.fdStartDate = fdStartDate;
	}

	public Date getFdStartTime() {
		return fdStartTime;
	}

	public void setFdStartTime(Date fdStartTime) {
		this.fdStartTime = fdStartTime;
	}

	public Date getFdFinishDate() {
		return fdFinishDate;
	}

	public void setFdFinishDate(Date fdFinishDate) {
		this.fdFinishDate = fdFinishDate;
	}

	public Date getFdFinishTime() {
		return fdFinishTime;
	}

	public void setFdFinishTime(Date fdFinishTime) {
		this.fdFinishTime = fdFinishTime;
	}

	/**
	 * Formats d1 with DateUtil's "date" pattern and d2 with its "time" pattern and joins the two
	 * with a single space, so the date and the time may come from different Date objects.
	 */
	public String getDateTime(Date d1, Date d2) {
		String Str1 = DateUtil.convertDateToString(d1, "date", null);
		String Str2 = DateUtil.convertDateToString(d2, "time", null);
		return Str1 + " " + Str2;
	}

	/**
	 * Computed on each call from fdStartDate and fdStartTime, so it follows any change to either.
	 */
	public String getFdStartDateTime() {
		return getDateTime(fdStartDate, fdStartTime);
	}

	public String getFdFinishDateTime() {
		return getDateTime(fdFinishDate, fdFinishTime);
	}

	/**
	 * Returns null when there is no finish date, otherwise the number DateUtil.getDateNumber
	 * derives from it; setHbmFinishDate must stay its inverse.
	 */
	public Long getHbmFinishDate() {
		if (fdFinishDate == null)
			return null;
		return new Long(DateUtil.getDateNumber(fdFinishDate));
	}

	/**
	 * Turns the stored number back into a Date with new Date(long), so the number is taken as
	 * milliseconds since the epoch; for example 86400000 becomes the instant exactly one day after
	 * the epoch. Null clears the field.
	 */
	public void setHbmFinishDate(Long hbmFinishDate) {
		if (hbmFinishDate == null)
			this.fdFinishDate = null;
		else
			fdFinishDate = new Date(hbmFinishDate.longValue());
	}

	/**
	 * Time parts use a different DateUtil pair, getTimeNubmer and getTimeByNubmer, so the stored
	 * time number is read back only through DateUtil; null maps to null both ways.
	 */
	public Long getHbmFinishTime() {
		if (fdFinishTime == null)
			return null;
		return new Long(DateUtil.getTimeNubmer(fdFinishTime));
	}

	public void setHbmFinishTime(Long hbmFinishTime) {
		if (hbmFinishTime == null)
			this.fdFinishTime = null;
		else
			fdFinishTime = DateUtil.getTimeByNubmer(hbmFinishTime);
	}

	/**
	 * Same scheme as getHbmFinishDate, applied to the start date.
	 */
	public Long getHbmStartDate() {
		if (fdStartDate == null)
			return null;
		return new Long(DateUtil.getDateNumber(fdStartDate));
	}

	public void setHbmStartDate(Long hbmStartDate) {
		if (hbmStartDate == null)
			fdStartDate = null;
		else
			fdStartDate = new Date(hbmStartDate.longValue());
	}

	/**
	 * Same null-preserving round trip as the finish time, applied to the start time.
	 */
	public Long getHbmStartTime() {
		if (fdStartTime == null)
			return null;
		return new Long(DateUtil.getTimeNubmer(fdStartTime));
	}

	public void setHbmStartTime(Long hbmStartTime) {
		if (hbmStartTime == null)
			fdStartTime = null;
		else
			fdStartTime = DateUtil.getTimeByNubmer(hbmStartTime);
	}

	public List getSysCalendarMainTimeList() {
		return sysCalendarMainTimeList;
	}

	public void setSysCalendarMainTimeList(List sysCalendarMainTimeList) {
		this.sysCalendarMainTimeList = sysCalendarMainTimeList;
	}

	public Boolean getFdIsFire() {
		return fdIsFire;
	}

	public void setFdIsFire(Boolean fdIsFire) {
		this.fdIsFire = fdIsFire;
	}

	public String getFdTimingTask() {
		return fdTimingTask;
	}

	public void setFdTimingTask(String fdTimingTask) {
		this.fdTimingTask = fdTimingTask;
	}

	public String getFdTimingRepeal() {
		return fdTimingRepeal;
	}

	public void setFdTimingRepeal(String fdTimingRepeal) {
		this.fdTimingRepeal = fdTimingRepeal;
	}

	public String getFdMomentCreat() {
		return fdMomentCreat;
	}

	public void setFdMomentCreat(String fdMomentCreat) {
		this.fdMomentCreat = fdMomentCreat;
	}

	public List getSysCalendarCycleTaskList() {
		return sysCalendarCycleTaskList;
	}

	public void setSysCalendarCycleTaskList(List sysCalendarCycleTaskList) {
		this.sysCalendarCycleTaskList = sysCalendarCycleTaskList;
	}

	/**
	 * Starts at 0 rather than null; the setter accepts any Integer, including null.
	 */
	private Integer docMarkCount = 0;// 标记数

	public Integer getDocMarkCount() {
		return docMarkCount;
	}

	public void setDocMarkCount(Integer count) {
		this.docMarkCount = count;
	}

	public Boolean getFdIsAlldayEvent() {
		return fdIsAlldayEvent;
	}

	public void setFdIsAlldayEvent(Boolean fdIsAlldayEvent) {
		this.fdIsAlldayEvent = fdIsAlldayEvent;
	}

	public String getFdBusyDegree() {
		return fdBusyDegree;
	}

	public void setFdBusyDegree(String fdBusyDegree) {
		this.fdBusyDegree = fdBusyDegree;
	}

	public String getFdRepeatTimes() {
		return fdRepeatTimes;
	}

	public void setFdRepeatTimes(String fdRepeatTimes) {
		this.fdRepeatTimes = fdRepeatTimes;
	}

}
