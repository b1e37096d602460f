/*
 * Persistent model for a repeating calendar task tied to one SysCalendarMain, holding its cycle
 * pattern, strategy settings, repeat bounds and start and finish times. Most settings are strings,
 * including seven separate weekday flags, while the repeat bounds and times are Dates. The class
 * only stores what its setters receive. getToFormPropertyMap and getFormClass describe how it is
 * copied into SysCalendarCycleTaskForm, including two values read through the linked calendar.
 */
package com.selnotix.kmss.sys.calendar.model;

import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.sys.calendar.forms.SysCalendarCycleTaskForm;

import java.util.Date;

public class SysCalendarCycleTask extends BaseModel {
	/**
	 * The owning calendar entry. The form mapping below reads its fdId and docSubject, so the
	 * form's calendar id and name both come from this reference.
	 */
	private SysCalendarMain sysCalendarMain = null;

	/**
	 * The cycle type and the cycle detail fields below are stored independently; no setter here
	 * checks that the details fit the chosen type.
	 */
	protected String fdCycleType;

	protected String fdCycleDay;

	/**
	 * One string per weekday rather than a single set, so each day is read and written on its own.
	 * All seven start as null.
	 */
	private String fdCycleWeekMon = null;
	
	private String fdCycleWeekTues = null;
	
	private String fdCycleWeekWed = null;
	
	private String fdCycleWeekThurs = null;
	
	private String fdCycleWeekFri = null;
	
	private String fdCycleWeekSat = null;
	
	private String fdCycleWeekSun = null;

	protected String fdCycleMonthMonth;

	protected String fdCycleMonthDay;

	protected String fdCycleYearMonth;

	protected String fdCycleYearDay;

	/**
	 * The strategy fields are plain holders like the cycle fields, with no validation or
	 * cross-field logic in this class.
	 */
	protected String fdStrategyType;

	protected String fdStrategyDay;

	protected String fdStrategyWeek;

	protected String fdStrategyMonth;

	protected String fdStrategyYear;

	/**
	 * Repeat start and end are Dates, while fdRepeatType and fdRepeatTimes are strings. Nothing
	 * here requires the start to come before the end.
	 */
	protected Date fdRepeatStartDate;

	protected String fdRepeatType;

	protected String fdRepeatTimes;

	protected String fdMomentCreat;

	protected Date fdRepeatEndDate;
	
	/**
	 * Task times held as full Dates. No link to fdRepeatStartDate or fdRepeatEndDate is enforced
	 * here.
	 */
	protected Date fdStartTime;
	
	protected Date fdFinishTime;

	public SysCalendarMain getSysCalendarMain() {
		return sysCalendarMain;
	}
	
	public void setSysCalendarMain(SysCalendarMain sysCalendarMain) {
		this.sysCalendarMain = sysCalendarMain;
	}

	public String getFdCycleType() {
		return fdCycleType;
	}

	public void setFdCycleType(String fdCycleType) {
		this.fdCycleType = fdCycleType;
	}

	public String getFdCycleDay() {
		return fdCycleDay;
	}

	public void setFdCycleDay(String fdCycleDay) {
		this.fdCycleDay = fdCycleDay;
	}

	public String getFdCycleMonthMonth() {
		return fdCycleMonthMonth;
	}

	public void setFdCycleMonthMonth(String fdCycleMonthMonth) {
		this.fdCycleMonthMonth = fdCycleMonthMonth;
	}

	public String getFdCycleMonthDay() {
		return fdCycleMonthDay;
	}

	public void setFdCycleMonthDay(String fdCycleMonthDay) {
		this.fdCycleMonthDay = fdCycleMonthDay;
	}

	public String getFdCycleYearMonth() {
		return fdCycleYearMonth;
	}

	public void setFdCycleYearMonth(String fdCycleYearMonth) {
		this.fdCycleYearMonth = fdCycleYearMonth;
	}

	public String getFdCycleYearDay() {
		return fdCycleYearDay;
	}

	public void setFdCycleYearDay(String fdCycleYearDay) {
		this.fdCycleYearDay = fdCycleYearDay;
	}

	public String getFdStrategyType() {
		return fdStrategyType;
	}

	public void setFdStrategyType(String fdStrategyType) {
		this.fdStrategyType = fdStrategyType;
	}

	public String getFdStrategyDay() {
		return fdStrategyDay;
	}

	public void setFdStrategyDay(String fdStrategyDay) {
		this.fdStrategyDay = fdStrategyDay;
	}

	public String getFdStrategyWeek() {
		return fdStrategyWeek;
	}

	public void setFdStrategyWeek(String fdStrategyWeek) {
		this.fdStrategyWeek = fdStrategyWeek;
	}

	public String getFdStrategyMonth() {
		return fdStrategyMonth;
	}

	public void setFdStrategyMonth(String fdStrategyMonth) {
		this.fdStrategyMonth = fdStrategyMonth;
	}

	public String getFdStrategyYear() {
		return fdStrategyYear;
	}

	public void setFdStrategyYear(String fdStrategyYear) {
		this.fdStrategyYear = fdStrategyYear;
	}

	public Date getFdRepeatStartDate() {
		return fdRepeatStartDate;
	}

	public void setFdRepeatStartDate(Date fdRepeatStartDate) {
		this.fdRepeatStartDate = fdRepeatStartDate;
	}

	public String getFdRepeatType() {
		return fdRepeatType;
	}

	public void setFdRepeatType(String fdRepeatType) {
		this.fdRepeatType = fdRepeatType;
	}

	public String getFdRepeatTimes() {
		return fdRepeatTimes;
	}

	public void setFdRepeatTimes(String fdRepeatTimes) {
		this.fdRepeatTimes = fdRepeatTimes;
	}

	public Date getFdRepeatEndDate() {
		return fdRepeatEndDate;
	}

	public void setFdRepeatEndDate(Date fdRepeatEndDate) {
		this.fdRepeatEndDate = fdRepeatEndDate;
	}
	
	/**
	 * Names the form type this model is converted to.
	 */
	public Class getFormClass() {
		return SysCalendarCycleTaskForm.class;
	}

	public String getFdMomentCreat() {
		return fdMomentCreat;
	}

	public void setFdMomentCreat(String fdMomentCreat) {
		this.fdMomentCreat = fdMomentCreat;
	}
	
	public String getFdCycleWeekMon() {
		return fdCycleWeekMon;
	}

	public void setFdCycleWeekMon(String fdCycleWeekMon) {
		this.fdCycleWeekMon = fdCycleWeekMon;
	}

	public String getFdCycleWeekTues() {
		return fdCycleWeekTues;
	}

	public void setFdCycleWeekTues(String fdCycleWeekTues) {
		this.fdCycleWeekTues = fdCycleWeekTues;
	}

	public String getFdCycleWeekWed() {
		return fdCycleWeekWed;
	}

	public void setFdCycleWeekWed(String fdCycleWeekWed) {
		this.fdCycleWeekWed = fdCycleWeekWed;
	}

	public String getFdCycleWeekThurs() {
		return fdCycleWeekThurs;
	}

	public void setFdCycleWeekThurs(String fdCycleWeekThurs) {
		this.fdCycleWeekThurs = fdCycleWeekThurs;
	}

	public String getFdCycleWeekFri() {
		return fdCycleWeekFri;
	}

	public void setFdCycleWeekFri(String fdCycleWeekFri) {
		this.fdCycleWeekFri = fdCycleWeekFri;
	}

	public String getFdCycleWeekSat() {
		return fdCycleWeekSat;
	}

	public void setFdCycleWeekSat(String fdCycleWeekSat) {
		this.fdCycleWeekSat = fdCycleWeekSat;
	}

	public String getFdCycleWeekSun() {
		return fdCycleWeekSun;
	}

	public void setFdCycleWeekSun(String fdCycleWeekSun) {
		this.fdCycleWeekSun = fdCycleWeekSun;
	}

	/**
	 * Cached map shared by all instances. It is volatile, so a non-null read sees the fully built
	 * map.
	 */
	private static volatile com.selnotix.kmss.common.convertor.ModelToFormPropertyMap toFormPropertyMap;

	@Override
	public com.selnotix.kmss.common.convertor.ModelToFormPropertyMap getToFormPropertyMap() {
		if (toFormPropertyMap == null) {
			// Starts from the inherited entries, then adds dotted paths that reach into
			// sysCalendarMain. For example, a task whose calendar has fdId x and docSubject y
			// fills fdCalendarMainId with x and fdCalendarMainName with y. The local shadows the
			// static field, hence the class-qualified assignment, and a race only builds an equal
			// map twice.
			com.selnotix.kmss.common.convertor.ModelToFormPropertyMap toFormPropertyMap = new com.selnotix.kmss.common.convertor.ModelToFormPropertyMap();
			toFormPropertyMap.putAll(super.getToFormPropertyMap());

			toFormPropertyMap.put("sysCalendarMain.fdId", "fdCalendarMainId");
			toFormPropertyMap.put("sysCalendarMain.docSubject", "fdCalendarMainName");
			SysCalendarCycleTask.toFormPropertyMap = toFormPropertyMap;
		}
		return toFormPropertyMap;
	}

	public Date getFdStartTime() {
		return fdStartTime;
	}

	public void setFdStartTime(Date fdStartTime) {
		this.fdStartTime = fdStartTime;
	}

	public Date getFdFinishTime() {
		return fdFinishTime;
	}

	public void setFdFinishTime(Date fdFinishTime) {
		this.fdFinishTime = fdFinishTime;
	}

}
