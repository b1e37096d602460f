/*
 * Expands a recurring calendar task into one time record per occurrence and a cron-style schedule
 * string. repealTaskSet reads the start date and repeat type from the task, then picks one of two
 * getCycleTaskData overloads. One overload derives the end from a fixed count; the other counts
 * occurrences up to a given end date. Both fill one shared map with startTime, endTime and cron,
 * and fill a list with SysCalendarMainTime entries, which repealTaskSet then stores under calList.
 * Within each overload the cycle type selects daily, weekday, weekly, monthly or yearly handling.
 * getCronExpression reads both times from the map, so endTime must be in the map before it is
 * called.
 */
package com.selnotix.kmss.sys.calendar.service.spring;

import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.sys.calendar.model.SysCalendarCycleTask;
import com.selnotix.kmss.sys.calendar.model.SysCalendarMainTime;
import com.selnotix.kmss.sys.calendar.service.ISysCalendarCycleTaskService;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public class SysCalendarCycleTaskServiceImp extends BaseServiceImp implements
		ISysCalendarCycleTaskService {

	/**
	 * Repeat type 1 takes the count from fdMomentCreat, type 2 from fdRepeatTimes, and type 3 runs
	 * until fdRepeatEndDate. An empty type leaves only startTime in the map; any other type also
	 * adds an empty calList.
	 */
	@Override
	public Map repealTaskSet(SysCalendarCycleTask obj,
			HttpServletRequest request) throws Exception {
		List list = new ArrayList();
		// Hashtable rejects null values, so a null fdRepeatStartDate throws at the put below, and
		// a null fdRepeatEndDate throws for type 3.
		Map map = new Hashtable();

		// A null task yields an empty map, without calList.
		if (obj == null) {
			return map;
		}
		// 获取开始时间
		Date startTime = obj.getFdRepeatStartDate();
		map.put("startTime", startTime);
		// 重复方式
		String fdRepeatType = obj.getFdRepeatType();
		// 重复类型
		String fdCycleType = obj.getFdCycleType();
		// 初始化日期
		Calendar endCal = Calendar.getInstance();
		// 设置为开始时间
		endCal.setTime(startTime);

		if (StringUtil.isNotNull(fdRepeatType)) {
			if (fdRepeatType.equals("1")) {
				// 总数
				Integer number = new Integer(obj.getFdMomentCreat());
				// In count mode the end date is derived from the count, which must parse as an
				// integer or new Integer throws NumberFormatException.
				map = getCycleTaskData(map, endCal, number.intValue(),
						fdCycleType, obj, list);

			} else if (fdRepeatType.equals("2")) {
				// 总数
				Integer number = new Integer(obj.getFdRepeatTimes());
				map = getCycleTaskData(map, endCal, number.intValue(),
						fdCycleType, obj, list);
			} else if (fdRepeatType.equals("3")) {
				// 获取结束时间
				Date endDate = obj.getFdRepeatEndDate();
				map.put("endTime", endDate);

				Calendar cal = Calendar.getInstance();
				cal.setTime(endDate);

				// The return value is not needed because the overload writes into the same map.
				getCycleTaskData(map, cal, fdCycleType, obj, list);

			}
			map.put("calList", list);
		}

		return map;
	}

	/**
	 * 根据重复周期(新建固定总数)更新结束时间，并生成相应的日程
	 * 
	 * @param map
	 *            日程开始时间
	 * @param endCal
	 *            日程结束时间
	 * @param number
	 *            总数
	 * @param fdCycleType
	 *            重复类型
	 * @param obj
	 *            周期性日程对象
	 * @param list
	 *            返回日程类型的list
	 * @return
	 * @throws Exception
	 */
	private Map getCycleTaskData(Map map, Calendar endCal, int number,
			String fdCycleType, SysCalendarCycleTask obj, List list)
			throws Exception {
		// Each branch puts endTime before calling getCronExpression, which reads both times from
		// the map; startCal is a separate copy, so stepping it never moves the stored start.
		if (StringUtil.isNotNull(fdCycleType)) { // 重复类型
			// 获取开始时间
			Date date = (Date) map.get("startTime");
			// 获取初始日期
			Calendar startCal = Calendar.getInstance();
			startCal.setTime(date);

			if (fdCycleType.equals("1")) { // 天
				// 获取哪几天
				String fdCycleDay = obj.getFdCycleDay();

				if (StringUtil.isNotNull(fdCycleDay)) {
					if (fdCycleDay.equals("1")) { // 每天
						// Every day: the end is the start plus number - 1 days, so 5 occurrences
						// from day 1 end on day 5.
						endCal.add(Calendar.DATE, (number - 1));
						map.put("endTime", endCal.getTime());
						// 获取Cron表达式
						String cron = getCronExpression(map);
						// getCronExpression yields four space-separated fields (day, month, ?,
						// year); only the year field is kept, and day and month are replaced by
						// all seven weekdays.
						String[] strTemp = cron.split(" ");
						if (strTemp != null && strTemp.length == 4) {
							cron = "? * 1,2,3,4,5,6,7 " + strTemp[3];
							map.put("cron", cron); // 保存Cron表达式
						}

						for (int i = 0; i < number; i++) {
							// 创建一条日程
							getCreateCycleTask(startCal.getTime(), list);
							// 日期+1天
							startCal.add(Calendar.DATE, 1);
						}
						return map;
					} else if (fdCycleDay.equals("2")) { // 工作日
						// Calendar numbers Sunday 1 through Saturday 7, so 2 to 6 are Monday to
						// Friday; membership below is a substring test on that single digit.
						String fdWorkDay = "2,3,4,5,6";
						endCal = getWorkDay(endCal, number, fdWorkDay);
						map.put("endTime", endCal.getTime());

						// 获取Cron表达式
						String cron = getCronExpression(map);
						String[] strTemp = cron.split(" ");
						if (strTemp != null && strTemp.length == 4) {
							cron = "? * " + fdWorkDay + " " + strTemp[3];
							map.put("cron", cron); // 保存Cron表达式
						}

						// This walk mirrors getWorkDay: a non-matching day undoes the i++ so it is
						// not counted, and the day is not advanced after the last match, so number
						// tasks land on matching days.
						for (int i = 0; i < number; i++) {
							int week = startCal.get(Calendar.DAY_OF_WEEK);
							if (fdWorkDay.toString().indexOf(
									String.valueOf(week)) == -1) {
								i--;
							} else {
								// 创建一条日程
								getCreateCycleTask(startCal.getTime(), list);
							}
							if (i != (number - 1)) {
								startCal.add(Calendar.DATE, 1);
							}
						}
						return map;
					} 
				}
			} else {
				if (fdCycleType.equals("2")) { // 周
					// 获取哪几天
					String fdWorkDay = this.getWeek(obj);
					String[] week = fdWorkDay.split(",");
					int cou = week.length;
					// The end becomes the number-th selected weekday counted from the start, as in
					// getWorkDay.
					endCal = getWorkDay(endCal, number, fdWorkDay);
					map.put("endTime", endCal.getTime());

					// 获取Cron表达式
					String cron = getCronExpression(map);
					String[] strTemp = cron.split(" ");
					if (strTemp != null && strTemp.length == 4) {
						cron = "? * " + fdWorkDay + " " + strTemp[3];
						map.put("cron", cron); // 保存Cron表达式
					}

					int total = number;
					// The length guard ends the loop when no weekday is selected; an empty set
					// never matches, so the i-- would otherwise repeat forever.
					for (int i = 0; i < total && fdWorkDay.length() > 0; i++) {
						int week1 = startCal.get(Calendar.DAY_OF_WEEK);
						if (fdWorkDay.toString().indexOf(String.valueOf(week1)) == -1) {
							i--;
						} else {
							// 创建一条日程
							getCreateCycleTask(startCal.getTime(), list);
						}
						if (i != (total - 1)) {
							startCal.add(Calendar.DATE, 1);
						}
					}
					return map;
				} else if (fdCycleType.equals("3")) { // 月
					// The end month is the start month plus interval times (number - 1), with the
					// day then set to fdCycleMonthDay. For example, interval 2 and count 3 from
					// month 1 give month 5.
					endCal.add(Calendar.MONTH,
							(new Integer(obj.getFdCycleMonthMonth()).intValue() * (number - 1)));
					endCal.set(Calendar.DATE, new Integer(obj
							.getFdCycleMonthDay()).intValue());
					map.put("endTime", endCal.getTime());

					// 获取Cron表达式
					String cron = getCronExpression(map);
					String[] strTemp = cron.split(" ");
					Date startTime = (Date) map.get("startTime");
					// Monthly cron is day of month, then the start month (Date.getMonth is
					// zero-based, hence + 1) stepped by the interval, then the year field; day 15,
					// start month 3 and interval 2 give 15 3/2 ? and the year.
					if (strTemp != null && strTemp.length == 4) {
						cron = obj.getFdCycleMonthDay() + " "
								+ (startTime.getMonth() + 1) + "/"
								+ obj.getFdCycleMonthMonth() + " ? "
								+ strTemp[3];
						map.put("cron", cron); // 保存Cron表达式
					}

					// The first pass adds zero months and only sets the day; each later pass steps
					// one interval first, so occurrence k falls k intervals after the start month.
					for (int i = 0; i < number; i++) {
						if (i == 0) {
							startCal.add(Calendar.MONTH, 0);
						} else {
							startCal.add(Calendar.MONTH, new Integer(obj
									.getFdCycleMonthMonth()));
						}
						startCal.set(Calendar.DATE, new Integer(obj
								.getFdCycleMonthDay()).intValue());
						getCreateCycleTask(startCal.getTime(), list);
					}
					return map;

				} else if (fdCycleType.equals("4")) { // 年

					String fdCycleMonth = obj.getFdCycleYearMonth();
					String fdCycleDay = obj.getFdCycleYearDay();
					// Yearly: the end is number - 1 years after the start, on fdCycleYearMonth
					// (one-based, hence - 1 for Calendar) and fdCycleYearDay.
					endCal.add(Calendar.YEAR, (number - 1));
					endCal.set(Calendar.MONTH, new Integer(fdCycleMonth)
							.intValue() - 1);
					endCal.set(Calendar.DATE, new Integer(fdCycleDay)
							.intValue());

					Calendar cal = Calendar.getInstance();
					// 设置为开始时间
					cal.setTime((Date) map.get("startTime"));

					map.put("endTime", endCal.getTime());

					// The yearly cron is built directly, not from getCronExpression: day, month,
					// ?, then one year or a start-end year range.
					if (cal.get(Calendar.YEAR) == endCal.get(Calendar.YEAR)) { // 同一年
						map.put("cron", fdCycleDay + " " + fdCycleMonth + " ? "
								+ endCal.get(Calendar.YEAR));
					} else {
						map.put("cron", fdCycleDay + " " + fdCycleMonth + " ? "
								+ cal.get(Calendar.YEAR) + "-"
								+ endCal.get(Calendar.YEAR));
					}

					// Same pattern as the monthly loop, stepping one year per occurrence and
					// pinning month and day each time.
					for (int i = 0; i < number; i++) {
						if (i == 0) {
							startCal.add(Calendar.YEAR, 0);
						} else {
							startCal.add(Calendar.YEAR, 1);
						}
						startCal.set(Calendar.MONTH,
								new Integer(fdCycleMonth).intValue() - 1);
						startCal.set(Calendar.DATE, new Integer(fdCycleDay)
								.intValue());

						getCreateCycleTask(startCal.getTime(), list);
					}
					return map;
				}
			}
		}
		// An empty or unknown cycle type, or a day setting other than 1 or 2, returns the map with
		// only what the caller put in it.
		return map;
	}

	/**
	 * 根据重复周期(指定结束日期)计算日程数量，并生成相应的日程
	 * 
	 * @param map
	 *            日程开始时间和结束时间
	 * @param endCal
	 *            日程结束时间
	 * @param fdCycleType
	 *            重复类型
	 * @param obj
	 *            周期性日程对象
	 * @param list
	 *            返回日程类型的list
	 * @return
	 * @throws Exception
	 */
	private Map getCycleTaskData(Map map, Calendar endCal, String fdCycleType,
			SysCalendarCycleTask obj, List list) throws Exception {
		// 获取开始时间
		Date date = (Date) map.get("startTime");
		// 获取初始日期
		Calendar startCal = Calendar.getInstance();
		startCal.setTime(date);
		// number counts calendar days in the span for the day and week branches, and occurrences
		// for the monthly branch.
		long number = 0;
		if (StringUtil.isNotNull(fdCycleType)) { // 重复类型
			if (fdCycleType.equals("1")) { // 天
				// 获取哪几天
				String fdCycleDay = obj.getFdCycleDay();
				if (StringUtil.isNotNull(fdCycleDay)) {
					if (fdCycleDay.equals("1")) { // 每天
						// 获取Cron表达式
						String cron = getCronExpression(map);
						String[] strTemp = cron.split(" ");
						if (strTemp != null && strTemp.length == 4) {
							cron = "? * 1,2,3,4,5,6,7 " + strTemp[3];
							map.put("cron", cron); // 保存Cron表达式
						}

						// 周期总数
						number = getDayCount(startCal, endCal);

						// number is the count of whole days between the two local times plus one, so
						// both ends are included. A start at 9:00 on day 1 and an end at 9:00 on
						// day 10 give 10.
						for (int i = 0; i < number; i++) {
							// 创建一条日程
							getCreateCycleTask(startCal.getTime(), list);
							// 日期+1天
							startCal.add(Calendar.DATE, 1);
						}
						return map;

					} else if (fdCycleDay.equals("2")) { // 工作日
						String fdWorkDay = "2,3,4,5,6";

						// 获取Cron表达式
						String cron = getCronExpression(map);
						String[] strTemp = cron.split(" ");
						if (strTemp != null && strTemp.length == 4) {
							cron = "? * " + fdWorkDay + " " + strTemp[3];
							map.put("cron", cron); // 保存Cron表达式
						}

						// 周期总数
						number = getDayCount(startCal, endCal);

						// Unlike count mode, every calendar day in the span is visited and only
						// Monday to Friday get a task, so seven days starting on a Monday yield 5
						// tasks.
						for (int i = 0; i < number; i++) {
							int week = startCal.get(Calendar.DAY_OF_WEEK);
							if (fdWorkDay.toString().indexOf(String.valueOf(week)) != -1) {
								// 创建一条日程
								getCreateCycleTask(startCal.getTime(), list);
							}
							startCal.add(Calendar.DATE, 1);
						}
						return map;
					}
				}
			} else {
				if (fdCycleType.equals("2")) { // 周
					// 获取哪几天
					String fdWorkDay = this.getWeek(obj);

					// 获取Cron表达式
					String cron = getCronExpression(map);
					String[] strTemp = cron.split(" ");
					if (strTemp != null && strTemp.length == 4) {
						cron = "? * " + fdWorkDay + " " + strTemp[3];
						map.put("cron", cron); // 保存Cron表达式
					}

					// 周期总数
					number = getDayCount(startCal, endCal);

					// Each day of the span is visited once, so an empty weekday set simply yields
					// no tasks.
					for (int i = 0; i < number; i++) {
						int week = startCal.get(Calendar.DAY_OF_WEEK);
						if (fdWorkDay.toString().indexOf(String.valueOf(week)) != -1) {
							// 创建一条日程
							getCreateCycleTask(startCal.getTime(), list);
						}
						startCal.add(Calendar.DATE, 1);
					}
					return map;

				} else if (fdCycleType.equals("3")) { // 月
					// 获取Cron表达式
					String cron = getCronExpression(map);
					String[] strTemp = cron.split(" ");
					if (strTemp != null && strTemp.length == 4) {
						// This overload takes the start month from startCal, read here before the
						// loop below moves it.
						cron = obj.getFdCycleMonthDay() + " "
								+ (startCal.get(Calendar.MONTH) + 1) + "/"
								+ obj.getFdCycleMonthMonth() + " ? "
								+ strTemp[3];
						map.put("cron", cron); // 保存Cron表达式
					}

					// 周期总数
					int months = (endCal.get(Calendar.YEAR) - startCal
							.get(Calendar.YEAR))
							* 12 + (endCal.get(Calendar.MONTH) - startCal
							.get(Calendar.MONTH));
					// The interval must parse as a non-zero integer; zero makes the division and
					// remainder throw ArithmeticException.
					int interval = new Integer(obj.getFdCycleMonthMonth()).intValue();
					number = months / interval + 1;
					if (months % interval == 0
							&& endCal.get(Calendar.DATE) < new Integer(obj
									.getFdCycleMonthDay()).intValue()) {
						number--;
					}

					// number is the count of whole months between start and end divided by the
					// interval, using integer division, plus one, less one when the end falls in
					// an occurrence month before fdCycleMonthDay. Month 1 to month 7 with
					// interval 2 gives 4, or 3 when the end day is before fdCycleMonthDay.
					for (int i = 0; i < number; i++) {
						if (i == 0) {
							startCal.add(Calendar.MONTH, 0);
						} else {
							startCal.add(Calendar.MONTH, new Integer(obj
									.getFdCycleMonthMonth()));
						}
						startCal.set(Calendar.DATE, new Integer(obj
								.getFdCycleMonthDay()).intValue());
						getCreateCycleTask(startCal.getTime(), list);
					}
					return map;

				} else if (fdCycleType.equals("4")) { // 年
					String fdCycleMonth = obj.getFdCycleYearMonth();
					String fdCycleDay = obj.getFdCycleYearDay();

					if (startCal.get(Calendar.YEAR) == endCal.get(Calendar.YEAR)) { // 同一年
						map.put("cron", fdCycleDay + " " + fdCycleMonth + " ? "
								+ endCal.get(Calendar.YEAR));
					} else {
						map.put("cron", fdCycleDay + " " + fdCycleMonth + " ? "
								+ startCal.get(Calendar.YEAR) + "-"
								+ endCal.get(Calendar.YEAR));
					}

					// 周期总数
					int count = 0;
					// The year difference counts one more only when the end month and day, taken
					// together, are not earlier than the start's.
					int years = endCal.get(Calendar.YEAR)
							- startCal.get(Calendar.YEAR);
					int month = endCal.get(Calendar.MONTH)
							- startCal.get(Calendar.MONTH);
					int day = endCal.get(Calendar.DATE)
							- startCal.get(Calendar.DATE);
					// Start month 3 day 15 and end month 3 day 10 three years later give years 3,
					// month 0 and day -5, so count is 3.
					if (month > 0 || (month == 0 && day >= 0)) {
						count = years + 1;
					} else {
						count = years;
					}

					// Like the monthly loop: the first pass keeps the start year, and each pass
					// pins the configured month and day.
					for (int i = 0; i < count; i++) {
						if (i == 0) {
							startCal.add(Calendar.YEAR, 0);
						} else {
							startCal.add(Calendar.YEAR, 1);
						}
						startCal.set(Calendar.MONTH,
								new Integer(fdCycleMonth).intValue() - 1);
						startCal.set(Calendar.DATE, new Integer(fdCycleDay)
								.intValue());

						getCreateCycleTask(startCal.getTime(), list);
					}
					return map;
				}
			}
		}
		// Unmatched cycle or day types fall through with the map untouched.
		return map;
	}

	/**
	 * 创建周期性日程主数据
	 * 
	 * @param ti
	 *            日程时间
	 * @param list
	 *            返回日程list
	 * @throws Exception
	 */
	private List getCreateCycleTask(Date ti, List list) throws Exception {
		// Each occurrence starts and finishes at the same instant, carrying startCal's time of
		// day, with progress 1; the list is changed in place, so callers ignore the return.
		SysCalendarMainTime obj = new SysCalendarMainTime();
		obj.setFdProgress("1");
		obj.setFdStartDate(ti);
		obj.setFdFinishDate(ti);
		list.add(obj);
		return list;
	}

	/**
	 * 根据map中的开始时间和结束时间，返回cron表达式
	 * 
	 * @param map
	 * @return
	 */
	private String getCronExpression(Map map) {
		Date endTime = (Date) map.get("endTime");
		// 获取结束日期
		Calendar endCal = Calendar.getInstance();
		endCal.setTime(endTime);

		Date startTime = (Date) map.get("startTime");
		// 获取初始日期
		Calendar startCal = Calendar.getInstance();
		startCal.setTime(startTime);

		StringBuffer cron = new StringBuffer();

		if (endTime != null && startTime != null) {
			// 获取时间
			if (startCal.get(Calendar.DATE) == endCal.get(Calendar.DATE)) {
				cron.append(endCal.get(Calendar.DATE) + " ");
			} else if (startCal.get(Calendar.DATE) > endCal
					.get(Calendar.DATE)) {
				cron.append(endCal.get(Calendar.DATE) + "-"
						+ startCal.get(Calendar.DATE) + " ");
			} else {
				cron.append(startCal.get(Calendar.DATE) + "-"
						+ endCal.get(Calendar.DATE) + " ");
			}

			// Only the start month is written, as a one-based number.
			cron.append((startCal.get(Calendar.MONTH) + 1) + " ");
			cron.append("? ");

			// The year field is one year, or startYear-endYear when the span crosses years.
			if (startCal.get(Calendar.YEAR) == endCal.get(Calendar.YEAR)) { // 同一年
				cron.append(endCal.get(Calendar.YEAR));
			} else {
				cron.append(startCal.get(Calendar.YEAR) + "-"
						+ endCal.get(Calendar.YEAR));
			}
		}
		return cron.toString();
	}

	/**
	 * Days from startCal to endCal, both counted, in local time, so a daylight saving change in
	 * between neither adds nor drops a day.
	 */
	private long getDayCount(Calendar startCal, Calendar endCal) {
		// Integer division drops a partial day: start 9:00 on day 1 and end 8:00 on day 10 is 8
		// days 23 hours, giving 8 + 1 = 9.
		return (endCal.getTimeInMillis() + endCal.get(Calendar.DST_OFFSET)
				- startCal.getTimeInMillis() - startCal.get(Calendar.DST_OFFSET))
				/ (1000 * 60 * 60 * 24) + 1;
	}

	/**
	 * 根据哪几天进行重复，更新结束时间
	 * 
	 * @param cal
	 *            日程结束时间
	 * @param number
	 *            总数
	 * @param fdWorkDay
	 *            哪几天
	 * @return
	 */
	private Calendar getWorkDay(Calendar cal, int number, String fdWorkDay) {
		// Moves cal forward in place to the number-th day whose weekday digit is in fdWorkDay,
		// counting cal's own day. From a Friday with 2,3,4,5,6 and number 3, it counts Friday,
		// skips Saturday and Sunday, counts Monday and stops on Tuesday. An empty fdWorkDay leaves
		// cal unchanged.
		for (int i = 0; i < number && fdWorkDay.length() > 0; i++) {
			int week = cal.get(Calendar.DAY_OF_WEEK);
			if (fdWorkDay.toString().indexOf(String.valueOf(week)) == -1) {
				i--;
			}
			if (i != (number - 1)) {
				cal.add(Calendar.DATE, 1);
			}
		}
		return cal;
	}

	/**
	 * 根据周几设置，返回以逗号分隔的重复星期字符串
	 * 
	 * @param task
	 *            日程对象
	 * @return
	 */
	private String getWeek(SysCalendarCycleTask task) {
		String rtnStr = null;
		StringBuffer sb = new StringBuffer();
		// The Monday to Sunday field values are joined in that order with commas; callers match
		// them against Calendar weekday digits and paste them into the cron.
		if (StringUtil.isNotNull(task.getFdCycleWeekMon())) {
			sb.append(task.getFdCycleWeekMon() + ",");
		}
		if (StringUtil.isNotNull(task.getFdCycleWeekTues())) {
			sb.append(task.getFdCycleWeekTues() + ",");
		}
		if (StringUtil.isNotNull(task.getFdCycleWeekWed())) {
			sb.append(task.getFdCycleWeekWed() + ",");
		}
		if (StringUtil.isNotNull(task.getFdCycleWeekThurs())) {
			sb.append(task.getFdCycleWeekThurs() + ",");
		}
		if (StringUtil.isNotNull(task.getFdCycleWeekFri())) {
			sb.append(task.getFdCycleWeekFri() + ",");
		}
		if (StringUtil.isNotNull(task.getFdCycleWeekSat())) {
			sb.append(task.getFdCycleWeekSat() + ",");
		}
		if (StringUtil.isNotNull(task.getFdCycleWeekSun())) {
			sb.append(task.getFdCycleWeekSun() + ",");
		}
		// The trailing comma is dropped; with no field set the result is an empty string, never
		// null.
		if (sb.toString().endsWith(",")) {
			rtnStr = sb.toString().substring(0, sb.length() - 1);
		} else {
			rtnStr = sb.toString();
		}
		return rtnStr;
	}

}
