/*
 * Holds the request values of one recurring-task entry as plain strings, bound to the
 * SysCalendarCycleTask model through getModelClass. The fields cover the cycle pattern, the
 * strategy values, the repeat range and count, the start and finish times, and a link to the
 * owning calendar entry. reset puts in the defaults before binding, and it dates the repeat start
 * from the request locale. The two repeat-date setters cut their input to ten characters.
 * getToModelPropertyMap builds one converter map, shared by all instances, from the parent's
 * entries plus an ID-to-model converter for fdCalendarMainId.
 */
package com.selnotix.kmss.sys.calendar.forms;

import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.sys.calendar.model.SysCalendarCycleTask;
import com.selnotix.kmss.util.DateUtil;

import java.util.Date;

import javax.servlet.http.HttpServletRequest;

import com.selnotix.kmss.web.action.ActionMapping;

/**
 * ExtendForm supplies the base reset and property map that this class extends. Every value here
 * stays a String until the converters or later code turn it into model types.
 */
public class SysCalendarCycleTaskForm extends ExtendForm {

	/**
	 * After reset this is "2", so a fresh form starts with that cycle type selected.
	 */
	private String fdCycleType = null;

	/**
	 * After reset this is "2", like fdCycleType.
	 */
	private String fdCycleDay = null;

	/**
	 * Each weekday has its own string field, Mon through Sun. reset sets all seven to null, so
	 * only the days sent in the request carry a value.
	 */
	private String fdCycleWeekMon = null;

	private String fdCycleWeekTues = null;

	private String fdCycleWeekWed = null;

	private String fdCycleWeekThurs = null;

	private String fdCycleWeekFri = null;

	private String fdCycleWeekSat = null;

	private String fdCycleWeekSun = null;

	/**
	 * The month and year pick fields start as null after reset.
	 */
	private String fdCycleMonthMonth = null;

	private String fdCycleMonthDay = null;

	private String fdCycleYearMonth = null;

	private String fdCycleYearDay = null;

	/**
	 * The five strategy fields are all cleared to null by reset.
	 */
	private String fdStrategyType = null;

	private String fdStrategyDay = null;

	private String fdStrategyWeek = null;

	private String fdStrategyMonth = null;

	private String fdStrategyYear = null;

	/**
	 * The setter keeps at most the first ten characters. reset assigns this field directly, so
	 * that path skips the cut.
	 */
	private String fdRepeatStartDate = null;

	/**
	 * After reset this is "2".
	 */
	private String fdRepeatType = null;
 
	/**
	 * After reset this is "10". The main-entry form has its own fdMomentCreat, which its reset
	 * leaves alone.
	 */
	private String fdMomentCreat=null;

	/**
	 * Kept as the raw string. It is cleared to null by reset.
	 */
	private String fdRepeatTimes = null;

	/**
	 * The setter keeps at most ten characters. The value is null after reset.
	 */
	private String fdRepeatEndDate = null;

	/**
	 * @return 返回 fdCycleType
	 */
	public String getFdCycleType() {
		return fdCycleType;
	}

	/**
	 * @param fdCycleType
	 *            要设置的 fdCycleType
	 */
	public void setFdCycleType(String fdCycleType) {
		this.fdCycleType = fdCycleType;
	}

	/**
	 * @return 返回 fdCycleMonthMonth
	 */
	public String getFdCycleMonthMonth() {
		return fdCycleMonthMonth;
	}

	/**
	 * @param fdCycleMonthMonth
	 *            要设置的 fdCycleMonthMonth
	 */
	public void setFdCycleMonthMonth(String fdCycleMonthMonth) {
		this.fdCycleMonthMonth = fdCycleMonthMonth;
	}

	/**
	 * @return 返回 fdCycleMonthDay
	 */
	public String getFdCycleMonthDay() {
		return fdCycleMonthDay;
	}

	/**
	 * @param fdCycleMonthDay
	 *            要设置的 fdCycleMonthDay
	 */
	public void setFdCycleMonthDay(String fdCycleMonthDay) {
		this.fdCycleMonthDay = fdCycleMonthDay;
	}

	/**
	 * @return 返回 fdCycleYearMonth
	 */
	public String getFdCycleYearMonth() {
		return fdCycleYearMonth;
	}

	/**
	 * @param fdCycleYearMonth
	 *            要设置的 fdCycleYearMonth
	 */
	public void setFdCycleYearMonth(String fdCycleYearMonth) {
		this.fdCycleYearMonth = fdCycleYearMonth;
	}

	/**
	 * @return 返回 fdCycleYearDay
	 */
	public String getFdCycleYearDay() {
		return fdCycleYearDay;
	}

	/**
	 * @param fdCycleYearDay
	 *            要设置的 fdCycleYearDay
	 */
	public void setFdCycleYearDay(String fdCycleYearDay) {
		this.fdCycleYearDay = fdCycleYearDay;
	}

	/**
	 * @return 返回 fdStrategyType
	 */
	public String getFdStrategyType() {
		return fdStrategyType;
	}

	/**
	 * @param fdStrategyType
	 *            要设置的 fdStrategyType
	 */
	public void setFdStrategyType(String fdStrategyType) {
		this.fdStrategyType = fdStrategyType;
	}

	/**
	 * @return 返回 fdStrategyDay
	 */
	public String getFdStrategyDay() {
		return fdStrategyDay;
	}

	/**
	 * @param fdStrategyDay
	 *            要设置的 fdStrategyDay
	 */
	public void setFdStrategyDay(String fdStrategyDay) {
		this.fdStrategyDay = fdStrategyDay;
	}

	/**
	 * @return 返回 fdStrategyWeek
	 */
	public String getFdStrategyWeek() {
		return fdStrategyWeek;
	}

	/**
	 * @param fdStrategyWeek
	 *            要设置的 fdStrategyWeek
	 */
	public void setFdStrategyWeek(String fdStrategyWeek) {
		this.fdStrategyWeek = fdStrategyWeek;
	}

	/**
	 * @return 返回 fdStrategyMonth
	 */
	public String getFdStrategyMonth() {
		return fdStrategyMonth;
	}

	/**
	 * @param fdStrategyMonth
	 *            要设置的 fdStrategyMonth
	 */
	public void setFdStrategyMonth(String fdStrategyMonth) {
		this.fdStrategyMonth = fdStrategyMonth;
	}

	/**
	 * @return 返回 fdStrategyYear
	 */
	public String getFdStrategyYear() {
		return fdStrategyYear;
	}

	/**
	 * @param fdStrategyYear
	 *            要设置的 fdStrategyYear
	 */
	public void setFdStrategyYear(String fdStrategyYear) {
		this.fdStrategyYear = fdStrategyYear;
	}

	/**
	 * @return 返回 fdRepeatStartDate
	 */
	public String getFdRepeatStartDate() {
		return fdRepeatStartDate;
	}

	/**
	 * @param fdRepeatStartDate
	 *            要设置的 fdRepeatStartDate
	 */
	public void setFdRepeatStartDate(String fdRepeatStartDate) {
		// Only input longer than ten characters is cut. A 16-character value with a trailing time
		// part keeps its first 10 characters, while null, empty or short input is stored
		// unchanged.
		if (fdRepeatStartDate != null && fdRepeatStartDate.length() > 10)
			this.fdRepeatStartDate = fdRepeatStartDate.substring(0, 10);
		else
			this.fdRepeatStartDate = fdRepeatStartDate;
	}

	/**
	 * @return 返回 fdRepeatType
	 */
	public String getFdRepeatType() {
		return fdRepeatType;
	}

	/**
	 * @param fdRepeatType
	 *            要设置的 fdRepeatType
	 */
	public void setFdRepeatType(String fdRepeatType) {
		this.fdRepeatType = fdRepeatType;
	}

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

	/**
	 * @return 返回 fdRepeatEndDate
	 */
	public String getFdRepeatEndDate() {
		return fdRepeatEndDate;
	}

	/**
	 * @param fdRepeatEndDate
	 *            要设置的 fdRepeatEndDate
	 */
	public void setFdRepeatEndDate(String fdRepeatEndDate) {
		// The same ten-character cut as the start date applies, and null or short values pass
		// through untouched.
		if (fdRepeatEndDate != null && fdRepeatEndDate.length() > 10)
			this.fdRepeatEndDate = fdRepeatEndDate.substring(0, 10);
		else
			this.fdRepeatEndDate = fdRepeatEndDate;
	}

	/**
	 * Resets every field of this class to its default, including fields declared further down, so
	 * a reused instance carries no values from an earlier request.
	 */
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		fdCycleType = "2";
		fdCycleDay = "2";
		fdCycleWeekMon = null;
		fdCycleWeekTues = null;
		fdCycleWeekWed = null;
		fdCycleWeekThurs = null;
		fdCycleWeekFri = null;
		fdCycleWeekSat = null;
		fdCycleWeekSun = null;
		fdCycleMonthMonth = null;
		fdCycleMonthDay = null;
		fdCycleYearMonth = null;
		fdCycleYearDay = null;
		fdStrategyType = null;
		fdStrategyDay = null;
		fdStrategyWeek = null;
		fdStrategyMonth = null;
		fdStrategyYear = null;
		// The default start date is the current date, formatted with the "date" pattern of the
		// request's locale. request must be non-null here, or getLocale throws.
		fdRepeatStartDate = DateUtil.convertDateToString(new Date(), "date",
				request.getLocale());
		fdRepeatType = "2";
		fdMomentCreat = "10";
		fdRepeatTimes = null;
		fdRepeatEndDate = null;
		// Clearing the main-entry id and name keeps a reused form from pointing at the previous
		// entry.
		fdCalendarMainId = null;
		fdCalendarMainName = null;
		fdFinishTime=null;
		fdStartTime=null;
		// The parent reset runs after this class's defaults are set.
		super.reset(mapping, request);
	}

	/**
	 * Names the model class this form is converted to and from.
	 */
	public Class getModelClass() {
		return SysCalendarCycleTask.class;
	}

	/**
	 * @return 返回 fdCycleDay
	 */
	public String getFdCycleDay() {
		return fdCycleDay;
	}

	/**
	 * @param fdCycleDay
	 *            要设置的 fdCycleDay
	 */
	public void setFdCycleDay(String fdCycleDay) {
		this.fdCycleDay = fdCycleDay;
	}

	/**
	 * @return 返回 fdCycleWeekMon
	 */
	public String getFdCycleWeekMon() {
		return fdCycleWeekMon;
	}

	/**
	 * @param fdCycleWeekMon
	 *            要设置的 fdCycleWeekMon
	 */
	public void setFdCycleWeekMon(String fdCycleWeekMon) {
		this.fdCycleWeekMon = fdCycleWeekMon;
	}

	/**
	 * @return 返回 fdCycleWeekTues
	 */
	public String getFdCycleWeekTues() {
		return fdCycleWeekTues;
	}

	/**
	 * @param fdCycleWeekTues
	 *            要设置的 fdCycleWeekTues
	 */
	public void setFdCycleWeekTues(String fdCycleWeekTues) {
		this.fdCycleWeekTues = fdCycleWeekTues;
	}

	/**
	 * @return 返回 fdCycleWeekWed
	 */
	public String getFdCycleWeekWed() {
		return fdCycleWeekWed;
	}

	/**
	 * @param fdCycleWeekWed
	 *            要设置的 fdCycleWeekWed
	 */
	public void setFdCycleWeekWed(String fdCycleWeekWed) {
		this.fdCycleWeekWed = fdCycleWeekWed;
	}

	/**
	 * @return 返回 fdCycleWeekThurs
	 */
	public String getFdCycleWeekThurs() {
		return fdCycleWeekThurs;
	}

	/**
	 * @param fdCycleWeekThurs
	 *            要设置的 fdCycleWeekThurs
	 */
	public void setFdCycleWeekThurs(String fdCycleWeekThurs) {
		this.fdCycleWeekThurs = fdCycleWeekThurs;
	}

	/**
	 * @return 返回 fdCycleWeekFri
	 */
	public String getFdCycleWeekFri() {
		return fdCycleWeekFri;
	}

	/**
	 * @param fdCycleWeekFri
	 *            要设置的 fdCycleWeekFri
	 */
	public void setFdCycleWeekFri(String fdCycleWeekFri) {
		this.fdCycleWeekFri = fdCycleWeekFri;
	}

	/**
	 * @return 返回 fdCycleWeekSat
	 */
	public String getFdCycleWeekSat() {
		return fdCycleWeekSat;
	}

	/**
	 * @param fdCycleWeekSat
	 *            要设置的 fdCycleWeekSat
	 */
	public void setFdCycleWeekSat(String fdCycleWeekSat) {
		this.fdCycleWeekSat = fdCycleWeekSat;
	}

	/**
	 * @return 返回 fdCycleWeekSun
	 */
	public String getFdCycleWeekSun() {
		return fdCycleWeekSun;
	}

	/**
	 * @param fdCycleWeekSun
	 *            要设置的 fdCycleWeekSun
	 */
	public void setFdCycleWeekSun(String fdCycleWeekSun) {
		this.fdCycleWeekSun = fdCycleWeekSun;
	}

	/**
	 * @return 返回 fdMomentCreat
	 */
	public String getFdMomentCreat() {
		return fdMomentCreat;
	}

	/**
	 * @param fdMomentCreat
	 *            要设置的 fdMomentCreat
	 */
	public void setFdMomentCreat(String fdMomentCreat) {
		this.fdMomentCreat = fdMomentCreat;
	}
	/**
	 * Carries the owning entry's id. The property map turns it into the sysCalendarMain model
	 * reference.
	 */
	private String fdCalendarMainId = null;
	/**
	 * @return fdCalendarMainId
	 */
	public String getFdCalendarMainId() {
		return fdCalendarMainId;
	}
	/**
	 * @param fdCalendarMainId 要设置的 fdCalendarMainId
	 */
	public void setFdCalendarMainId(String fdCalendarMainId) {
		this.fdCalendarMainId = fdCalendarMainId;
	}

	/**
	 * A display value only. It has no entry in the property map.
	 */
	private String fdCalendarMainName = null;
	/**
	 * @return fdCalendarMainName
	 */
	public String getFdCalendarMainName() {
		return fdCalendarMainName;
	}
	/**
	 * @param fdCalendarMainName 要设置的 fdCalendarMainName
	 */
	public void setFdCalendarMainName(String fdCalendarMainName) {
		this.fdCalendarMainName = fdCalendarMainName;
	}

	/**
	 * One map for the whole class, declared volatile so that other threads see it once it is
	 * assigned. It is separate from SysCalendarMainForm's field of the same name.
	 */
	private static volatile com.selnotix.kmss.common.convertor.FormToModelPropertyMap toModelPropertyMap;
	/**
	 * Builds the map on the first call and returns the cached one after that. If two threads make
	 * the first call at once, each may build a map, and the last assignment is the one kept.
	 */
	public com.selnotix.kmss.common.convertor.FormToModelPropertyMap getToModelPropertyMap() {
		if(toModelPropertyMap==null){
			com.selnotix.kmss.common.convertor.FormToModelPropertyMap toModelPropertyMap = new com.selnotix.kmss.common.convertor.FormToModelPropertyMap();
			// The parent's entries go in first, so the put that follows replaces any parent entry
			// with the same key.
			toModelPropertyMap.putAll(super.getToModelPropertyMap());
			toModelPropertyMap.put("fdCalendarMainId", new com.selnotix.kmss.common.convertor.FormConvertor_IDToModel("sysCalendarMain", com.selnotix.kmss.sys.calendar.model.SysCalendarMain.class));
			// The map is filled in a local variable before it is assigned to the static field, so
			// the field is never seen holding an empty map.
			SysCalendarCycleTaskForm.toModelPropertyMap = toModelPropertyMap;
		}
		return toModelPropertyMap;
	}

	/**
	 * A raw string with no converter here. reset sets it to null.
	 */
	private String  fdStartTime= null;

	/**
	 * @return fdStartTime
	 */
	public String getFdStartTime() {
		return fdStartTime;
	}
	/**
	 * @param fdStartTime 要设置的 fdStartTime
	 */
	public void setFdStartTime(String fdStartTime) {
		this.fdStartTime = fdStartTime;
	}
	/**
	 * Like fdStartTime, this is a raw string that reset clears to null.
	 */
	private String  fdFinishTime= null;
	/**
	 * @return fdFinishTime
	 */
	public String getFdFinishTime() {
		return fdFinishTime;
	}
	/**
	 * @param fdFinishTime 要设置的 fdFinishTime
	 */
	public void setFdFinishTime(String fdFinishTime) {
		this.fdFinishTime = fdFinishTime;
	}
	
	
}
