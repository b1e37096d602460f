/*
 * Holds the request values of one calendar entry for binding to the SysCalendarMain model, with
 * access-right handling from BaseAuthForm and bookmark support from ISysBookmarkForm. The scalar
 * fields hold strings such as subject, place, owner, type, reminder settings, dates, times and
 * audit data, plus one Boolean for all-day events. A list of SysCalendarCycleTaskForm objects
 * carries the entry's recurring tasks. reset sets the new-entry defaults. getToModelPropertyMap
 * adds converters that turn person and type ids into model references and turn the task-form list
 * into the model's task list.
 */
package com.selnotix.kmss.sys.calendar.forms;

import com.selnotix.kmss.sys.bookmark.interfaces.ISysBookmarkForm;
import com.selnotix.kmss.sys.calendar.model.SysCalendarMain;
import com.selnotix.kmss.sys.right.interfaces.BaseAuthForm;
import com.selnotix.kmss.util.AutoArrayList;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

import com.selnotix.kmss.web.action.ActionMapping;

/**
 * The sub-form list, the ID fields and the converter map are what link this form to the cycle-task
 * forms and the organisation models. The other members are plain string holders.
 */
public class SysCalendarMainForm extends BaseAuthForm implements
		ISysBookmarkForm {

	/**
	 * This AutoArrayList is given SysCalendarCycleTaskForm as its element class. reset never
	 * touches the list, so a reused instance keeps any task forms it already holds.
	 */
	private List sysCalendarCycleTaskFormList = new AutoArrayList(
			SysCalendarCycleTaskForm.class);

	/**
	 * @return sysCalendarCycleTaskFormList
	 */
	public List getSysCalendarCycleTaskFormList() {
		return sysCalendarCycleTaskFormList;
	}

	/**
	 * @param sysCalendarCycleTaskFormList
	 *            要设置的 sysCalendarCycleTaskFormList
	 */
	public void setSysCalendarCycleTaskFormList(
			List sysCalendarCycleTaskFormList) {
		// This replaces the whole list, so the list passed in becomes the one the converter reads
		// and need not be an AutoArrayList.
		this.sysCalendarCycleTaskFormList = sysCalendarCycleTaskFormList;
	}

	/**
	 * @return 返回 docSubject
	 */
	public String getDocSubject() {
		return docSubject;
	}

	/**
	 * @param docSubject
	 *            要设置的 docSubject
	 */
	public void setDocSubject(String docSubject) {
		this.docSubject = docSubject;
	}

	/**
	 * @return 返回 fdPlace
	 */
	public String getFdPlace() {
		return fdPlace;
	}

	/**
	 * @param fdPlace
	 *            要设置的 fdPlace
	 */
	public void setFdPlace(String fdPlace) {
		this.fdPlace = fdPlace;
	}

	/**
	 * @return 返回 fdBelongPersonId
	 */
	public String getFdBelongPersonId() {
		return fdBelongPersonId;
	}

	/**
	 * @param fdBelongPersonId
	 *            要设置的 fdBelongPersonId
	 */
	public void setFdBelongPersonId(String fdBelongPersonId) {
		this.fdBelongPersonId = fdBelongPersonId;
	}

	/**
	 * @return 返回 fdBelongPersonName
	 */
	public String getFdBelongPersonName() {
		return fdBelongPersonName;
	}

	/**
	 * @param fdBelongPersonName
	 *            要设置的 fdBelongPersonName
	 */
	public void setFdBelongPersonName(String fdBelongPersonName) {
		this.fdBelongPersonName = fdBelongPersonName;
	}

	/**
	 * @return 返回 sysCalendarTypeId
	 */
	public String getSysCalendarTypeId() {
		return sysCalendarTypeId;
	}

	/**
	 * @param sysCalendarTypeId
	 *            要设置的 sysCalendarTypeId
	 */
	public void setSysCalendarTypeId(String sysCalendarTypeId) {
		this.sysCalendarTypeId = sysCalendarTypeId;
	}

	/**
	 * @return 返回 sysCalendarTypeName
	 */
	public String getSysCalendarTypeName() {
		return sysCalendarTypeName;
	}

	/**
	 * @param sysCalendarTypeName
	 *            要设置的 sysCalendarTypeName
	 */
	public void setSysCalendarTypeName(String sysCalendarTypeName) {
		this.sysCalendarTypeName = sysCalendarTypeName;
	}

	/**
	 * @return 返回 fdPrivate
	 */
	public String getFdPrivate() {
		return fdPrivate;
	}

	/**
	 * @param fdPrivate
	 *            要设置的 fdPrivate
	 */
	public void setFdPrivate(String fdPrivate) {
		this.fdPrivate = fdPrivate;
	}

	/**
	 * @return 返回 fdNotifyType
	 */
	public String getFdNotifyType() {
		return fdNotifyType;
	}

	/**
	 * @param fdNotifyType
	 *            要设置的 fdNotifyType
	 */
	public void setFdNotifyType(String fdNotifyType) {
		this.fdNotifyType = fdNotifyType;
	}

	/**
	 * @return 返回 fdBeforeStartTimeRemind
	 */
	public String getFdBeforeStartTimeRemind() {
		return fdBeforeStartTimeRemind;
	}

	/**
	 * @param fdBeforeStartTimeRemind
	 *            要设置的 fdBeforeStartTimeRemind
	 */
	public void setFdBeforeStartTimeRemind(String fdBeforeStartTimeRemind) {
		this.fdBeforeStartTimeRemind = fdBeforeStartTimeRemind;
	}

	/**
	 * @return 返回 fdRemindTimeUnit
	 */
	public String getFdRemindTimeUnit() {
		return fdRemindTimeUnit;
	}

	/**
	 * @param fdRemindTimeUnit
	 *            要设置的 fdRemindTimeUnit
	 */
	public void setFdRemindTimeUnit(String fdRemindTimeUnit) {
		this.fdRemindTimeUnit = fdRemindTimeUnit;
	}

	/**
	 * @return 返回 fdRemindDistanceTime
	 */
	public String getFdRemindDistanceTime() {
		return fdRemindDistanceTime;
	}

	/**
	 * @param fdRemindDistanceTime
	 *            要设置的 fdRemindDistanceTime
	 */
	public void setFdRemindDistanceTime(String fdRemindDistanceTime) {
		this.fdRemindDistanceTime = fdRemindDistanceTime;
	}

	/**
	 * @return 返回 fdRemindTimes
	 */
	public String getFdRemindTimes() {
		return fdRemindTimes;
	}

	/**
	 * @param fdRemindTimes
	 *            要设置的 fdRemindTimes
	 */
	public void setFdRemindTimes(String fdRemindTimes) {
		this.fdRemindTimes = fdRemindTimes;
	}

	/**
	 * @return 返回 fdStartTask
	 */
	public String getFdStartTask() {
		return fdStartTask;
	}

	/**
	 * @param fdStartTask
	 *            要设置的 fdStartTask
	 */
	public void setFdStartTask(String fdStartTask) {
		this.fdStartTask = fdStartTask;
	}

	/**
	 * @return 返回 fdIsShowOnCalendar
	 */
	public String getFdIsShowOnCalendar() {
		return fdIsShowOnCalendar;
	}

	/**
	 * @param fdIsShowOnCalendar
	 *            要设置的 fdIsShowOnCalendar
	 */
	public void setFdIsShowOnCalendar(String fdIsShowOnCalendar) {
		this.fdIsShowOnCalendar = fdIsShowOnCalendar;
	}

	/**
	 * @return 返回 fdImportance
	 */
	public String getFdImportance() {
		return fdImportance;
	}

	/**
	 * @param fdImportance
	 *            要设置的 fdImportance
	 */
	public void setFdImportance(String fdImportance) {
		this.fdImportance = fdImportance;
	}

	/**
	 * @return 返回 fdProgress
	 */
	public String getFdProgress() {
		return fdProgress;
	}

	/**
	 * @param fdProgress
	 *            要设置的 fdProgress
	 */
	public void setFdProgress(String fdProgress) {
		this.fdProgress = fdProgress;
	}

	/**
	 * @return 返回 docCreateId
	 */
	public String getDocCreateId() {
		return docCreateId;
	}

	/**
	 * @param docCreateId
	 *            要设置的 docCreateId
	 */
	public void setDocCreateId(String docCreateId) {
		this.docCreateId = docCreateId;
	}

	/**
	 * @return 返回 docAlterorId
	 */
	public String getDocAlterorId() {
		return docAlterorId;
	}

	/**
	 * @param docAlterorId
	 *            要设置的 docAlterorId
	 */
	public void setDocAlterorId(String docAlterorId) {
		this.docAlterorId = docAlterorId;
	}

	/**
	 * @return 返回 docAlterTime
	 */
	public String getDocAlterTime() {
		return docAlterTime;
	}

	/**
	 * @param docAlterTime
	 *            要设置的 docAlterTime
	 */
	public void setDocAlterTime(String docAlterTime) {
		this.docAlterTime = docAlterTime;
	}

	/**
	 * @return 返回 docCreateTime
	 */
	public String getDocCreateTime() {
		return docCreateTime;
	}

	/**
	 * @param docCreateTime
	 *            要设置的 docCreateTime
	 */
	public void setDocCreateTime(String docCreateTime) {
		this.docCreateTime = docCreateTime;
	}

	/**
	 * @return 返回 fdCalendarCycleTask
	 */
	public String getFdCalendarCycleTask() {
		return fdCalendarCycleTask;
	}

	/**
	 * @param fdCalendarCycleTask
	 *            要设置的 fdCalendarCycleTask
	 */
	public void setFdCalendarCycleTask(String fdCalendarCycleTask) {
		this.fdCalendarCycleTask = fdCalendarCycleTask;
	}

	/**
	 * @return 返回 fdDescription
	 */
	public String getFdDescription() {
		return fdDescription;
	}

	/**
	 * @param fdDescription
	 *            要设置的 fdDescription
	 */
	public void setFdDescription(String fdDescription) {
		this.fdDescription = fdDescription;
	}

	/**
	 * Sets the defaults for a new entry. fdPrivate, fdIsFire and fdStartTask become "false".
	 * fdRemindDistanceTime, fdRemindTimes and fdBusyDegree become "1". fdIsAlldayEvent becomes
	 * false, and the rest listed become null. fdTimingTask, fdTimingRepeal, fdMomentCreat,
	 * docMarkCount and fdRepeatTimes are left untouched, so a
	 * reused instance keeps their last values.
	 */
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		docSubject = null;
		fdPlace = null;
		fdBelongPersonId = null;
		fdBelongPersonName = null;
		sysCalendarTypeId = null;
		sysCalendarTypeName = null;
		fdPrivate = "false";
		fdNotifyType = null;
		fdBeforeStartTimeRemind = null;
		fdRemindTimeUnit = null;
		fdRemindDistanceTime = "1";
		fdRemindTimes = "1";
		fdIsFire = "false";
		fdStartTask = "false";
		fdIsShowOnCalendar = null;
		fdImportance = null;
		fdProgress = null;
		fdStartTime = null;
		fdFinishTime = null;
		fdStartDate = null;
		fdFinishDate = null;
		docCreateId = null;
		docCreatorName = null;
		docAlterorId = null;
		docAlterorName = null;
		docAlterTime = null;
		docCreateTime = null;
		fdCalendarCycleTask = null;
		fdDescription = null;
		// The primitive false is autoboxed to Boolean.FALSE, the same value as the field
		// initializer.
		fdIsAlldayEvent = false;
		fdBusyDegree = "1";
		// The parent reset runs after this class's defaults, so anything it resets is handled
		// there.
		super.reset(mapping, request);
	}

	/**
	 * Shared by all instances of this class and separate from the cycle-task form's map, since
	 * each class has its own private static field.
	 */
	private static volatile com.selnotix.kmss.common.convertor.FormToModelPropertyMap toModelPropertyMap;

	/**
	 * Builds the map on the first call and returns the cached map after that. Concurrent first
	 * calls may each build a map, and the last assignment wins. Every built map holds the same
	 * entries.
	 */
	public com.selnotix.kmss.common.convertor.FormToModelPropertyMap getToModelPropertyMap() {
		if (toModelPropertyMap == null) {
			com.selnotix.kmss.common.convertor.FormToModelPropertyMap toModelPropertyMap = new com.selnotix.kmss.common.convertor.FormToModelPropertyMap();
			// The parent's entries are copied first, so the puts below replace any parent entry
			// with the same key.
			toModelPropertyMap.putAll(super.getToModelPropertyMap());
			// The creator id becomes the docCreator reference, resolved as a SysOrgElement.
			toModelPropertyMap
					.put(
							"docCreateId",
							new com.selnotix.kmss.common.convertor.FormConvertor_IDToModel(
									"docCreator",
									com.selnotix.kmss.sys.organization.model.SysOrgElement.class));
			// The alteror id becomes the docAlteror reference as a SysOrgElement.
			toModelPropertyMap
					.put(
							"docAlterorId",
							new com.selnotix.kmss.common.convertor.FormConvertor_IDToModel(
									"docAlteror",
									com.selnotix.kmss.sys.organization.model.SysOrgElement.class));
			toModelPropertyMap
					.put(
							"docAlterorId",
							new com.selnotix.kmss.common.convertor.FormConvertor_IDToModel(
									"docAlteror",
									com.selnotix.kmss.sys.organization.model.SysOrgElement.class));
			// The owner id becomes the fdBelongPerson reference. The matching name field is
			// display data and has no converter.
			toModelPropertyMap
					.put(
							"fdBelongPersonId",
							new com.selnotix.kmss.common.convertor.FormConvertor_IDToModel(
									"fdBelongPerson",
									com.selnotix.kmss.sys.organization.model.SysOrgElement.class));
			// The type id becomes the sysCalendarType reference. sysCalendarTypeName has no entry.
			toModelPropertyMap
					.put(
							"sysCalendarTypeId",
							new com.selnotix.kmss.common.convertor.FormConvertor_IDToModel(
									"sysCalendarType",
									com.selnotix.kmss.sys.calendar.model.SysCalendarType.class));
			// Each task form in the list converts into the model's sysCalendarCycleTaskList. The
			// second argument, "sysCalendarMain", is the same property name the cycle-task form
			// maps its fdCalendarMainId to.
			toModelPropertyMap
					.put(
							"sysCalendarCycleTaskFormList",
							new com.selnotix.kmss.common.convertor.FormConvertor_FormListToModelList(
									"sysCalendarCycleTaskList",
									"sysCalendarMain"));
			// The map is fully filled in a local variable before it is assigned to the shared
			// volatile field.
			SysCalendarMainForm.toModelPropertyMap = toModelPropertyMap;
		}
		return toModelPropertyMap;
	}

	/**
	 * Names the model class this form is converted to and from.
	 */
	public Class getModelClass() {
		return SysCalendarMain.class;
	}

	/**
	 * @return the docCreatorName
	 */
	public String getDocCreatorName() {
		return docCreatorName;
	}

	/**
	 * @param docCreatorName
	 * 
	 */
	public void setDocCreatorName(String docCreatorName) {
		this.docCreatorName = docCreatorName;
	}

	/**
	 * @return the docAlterorName
	 */
	public String getDocAlterorName() {
		return docAlterorName;
	}

	/**
	 * @param docAlterorName
	 * 
	 */
	public void setDocAlterorName(String docAlterorName) {
		this.docAlterorName = docAlterorName;
	}

	/**
	 * Start and finish are each split into a date string and a time string, four fields in all.
	 * reset nulls all four, and nothing here joins them together.
	 */
	private String fdStartDate = null;

	/**
	 * @return fdStartDate
	 */
	public String getFdStartDate() {
		return fdStartDate;
	}

	/**
	 * @param fdStartDate
	 *            要设置的 fdStartDate
	 */
	public void setFdStartDate(String fdStartDate) {
		this.fdStartDate = fdStartDate;
	}

	/**
	 * This field is unrelated to the cycle-task form's fdStartTime, and no code here copies values
	 * between the two.
	 */
	private String fdStartTime = null;

	/**
	 * @return fdStartTime
	 */
	public String getFdStartTime() {
		return fdStartTime;
	}

	/**
	 * @param fdStartTime
	 *            要设置的 fdStartTime
	 */
	public void setFdStartTime(String fdStartTime) {
		this.fdStartTime = fdStartTime;
	}

	/**
	 * Stored as given, with no length cut, unlike the repeat dates in the cycle-task form.
	 */
	private String fdFinishDate = null;

	/**
	 * @return fdFinishDate
	 */
	public String getFdFinishDate() {
		return fdFinishDate;
	}

	/**
	 * @param fdFinishDate
	 *            要设置的 fdFinishDate
	 */
	public void setFdFinishDate(String fdFinishDate) {
		this.fdFinishDate = fdFinishDate;
	}

	/**
	 * Stored as given and cleared by reset.
	 */
	private String fdFinishTime = null;

	/**
	 * @return fdFinishTime
	 */
	public String getFdFinishTime() {
		return fdFinishTime;
	}

	/**
	 * @param fdFinishTime
	 *            要设置的 fdFinishTime
	 */
	public void setFdFinishTime(String fdFinishTime) {
		this.fdFinishTime = fdFinishTime;
	}

	/* 定时任务，是否触发 */
	public String getFdIsFire() {
		return fdIsFire;
	}

	/**
	 * Stored as given. reset sets it to "false", so an unbound request still leaves a non-null
	 * value.
	 */
	public void setFdIsFire(String fdIsFire) {
		this.fdIsFire = fdIsFire;
	}

	/**
	 * fdTimingTask is not touched by reset, so a reused instance keeps the last value bound to it.
	 */
	public String getFdTimingTask() {
		return fdTimingTask;
	}

	public void setFdTimingTask(String fdTimingTask) {
		this.fdTimingTask = fdTimingTask;
	}

	/**
	 * fdTimingRepeal is also skipped by reset and keeps its last value.
	 */
	public String getFdTimingRepeal() {
		return fdTimingRepeal;
	}

	public void setFdTimingRepeal(String fdTimingRepeal) {
		this.fdTimingRepeal = fdTimingRepeal;
	}

	/**
	 * This form's reset leaves fdMomentCreat untouched, while the cycle-task form's reset sets its
	 * own copy to "10".
	 */
	public String getFdMomentCreat() {
		return fdMomentCreat;
	}

	public void setFdMomentCreat(String fdMomentCreat) {
		this.fdMomentCreat = fdMomentCreat;
	}

	/**
	 * docMarkCount is stored as a string and has no converter entry.
	 */
	public String getDocMarkCount() {
		return docMarkCount;
	}

	/**
	 * The parameter is named count, but it is stored in docMarkCount unchanged.
	 */
	public void setDocMarkCount(String count) {
		this.docMarkCount = count;
	}

	private String docSubject = null;

	private String fdPlace = null;

	private String fdBelongPersonId = null;

	private String fdBelongPersonName = null;

	private String sysCalendarTypeId = null;

	private String sysCalendarTypeName = null;

	/**
	 * The initializer is null, yet reset replaces it with "false". Only an instance that has not
	 * been reset reports null.
	 */
	private String fdPrivate = null;

	private String fdNotifyType = null;

	private String fdBeforeStartTimeRemind = null;

	private String fdRemindTimeUnit = null;

	/**
	 * fdRemindDistanceTime starts as null and becomes "1" after reset, as does fdRemindTimes.
	 */
	private String fdRemindDistanceTime = null;

	private String fdRemindTimes = null;

	private String fdIsFire = null;

	private String fdStartTask = null;

	private String fdIsShowOnCalendar = null;

	private String fdImportance = null;

	private String fdProgress = null;

	/**
	 * fdTimingTask and fdTimingRepeal are protected, so subclasses can read and write them
	 * directly, without the accessors.
	 */
	protected String fdTimingTask;

	protected String fdTimingRepeal;

	private String fdMomentCreat;

	private String docCreateId = null;

	private String docCreatorName = null;

	private String docAlterorId = null;

	private String docAlterorName = null;

	private String docAlterTime = null;

	private String docCreateTime = null;

	private String fdCalendarCycleTask = null;

	private String fdDescription = null;

	private String docMarkCount;// 收藏

	/**
	 * This is the only Boolean field on the form. It defaults to FALSE, but it can hold null.
	 */
	private Boolean fdIsAlldayEvent = Boolean.FALSE;

	/**
	 * @return the fdIsAlldayEvent
	 */
	public Boolean getFdIsAlldayEvent() {
		return fdIsAlldayEvent;
	}

	/**
	 * @param fdIsAlldayEvent
	 *            要设置的 fdIsAlldayEvent
	 */
	public void setFdIsAlldayEvent(Boolean fdIsAlldayEvent) {
		// Any Boolean is accepted, null included, so a caller of the getter must allow for null.
		this.fdIsAlldayEvent = fdIsAlldayEvent;
	}

	/**
	 * @return the fdBusyDegree
	 */
	public String getFdBusyDegree() {
		return fdBusyDegree;
	}

	/**
	 * @param fdBusyDegree
	 *            要设置的 fdBusyDegree
	 */
	public void setFdBusyDegree(String fdBusyDegree) {
		this.fdBusyDegree = fdBusyDegree;
	}

	/**
	 * The initializer is null, and reset sets it to "1".
	 */
	private String fdBusyDegree = null;

	/**
	 * The entry-level repeat count is separate from each task form's fdRepeatTimes, and reset
	 * leaves this one untouched.
	 */
	private String fdRepeatTimes = null;

	/**
	 * @return 返回 fdRepeatTimes
	 */
	public String getFdRepeatTimes() {
		return fdRepeatTimes;
	}

	/**
	 * @param fdRepeatTimes
	 *            要设置的 fdRepeatTimes
	 */
	public void setFdRepeatTimes(String fdRepeatTimes) {
		this.fdRepeatTimes = fdRepeatTimes;
	}

}
