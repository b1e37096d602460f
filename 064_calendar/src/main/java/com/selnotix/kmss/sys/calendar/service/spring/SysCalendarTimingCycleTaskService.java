/*
 * Extends recurring calendar entries ahead of time, one batch per entry. addCycleTask picks main
 * entries marked as cycling and with a task started, then checks whether their stored task finish
 * time falls on tomorrow. If it does, it reads the entry's single cycle rule and asks
 * getCycleTaskData for the next occurrences, starting the day after that finish time. Each
 * occurrence is a one-day SysCalendarMainTime built by getCreateCycleTask. The occurrences are
 * saved, and the main entry's fdTaskFinishTime moves to the latest one, so the next run extends it
 * again only when that new date is tomorrow.
 */
package com.selnotix.kmss.sys.calendar.service.spring;

import com.selnotix.kmss.sys.calendar.model.SysCalendarBaseConfig;
import com.selnotix.kmss.sys.calendar.model.SysCalendarCycleTask;
import com.selnotix.kmss.sys.calendar.model.SysCalendarMain;
import com.selnotix.kmss.sys.calendar.model.SysCalendarMainTime;
import com.selnotix.kmss.sys.calendar.service.ISysCalendarCycleTaskService;
import com.selnotix.kmss.sys.calendar.service.ISysCalendarMainService;
import com.selnotix.kmss.sys.calendar.service.ISysCalendarMainTimeService;
import com.selnotix.kmss.sys.calendar.service.ISysCalendarTimingCycleTaskService;
import com.selnotix.kmss.util.DateUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class SysCalendarTimingCycleTaskService implements
		ISysCalendarTimingCycleTaskService {

	private ISysCalendarMainService sysCalendarMainService = null;

	public void setSysCalendarMainService(
			ISysCalendarMainService sysCalendarMainService) {
		this.sysCalendarMainService = sysCalendarMainService;
	}

	private ISysCalendarMainTimeService sysCalendarMainTimeService = null;

	public void setSysCalendarMainTimeService(
			ISysCalendarMainTimeService sysCalendarMainTimeService) {
		this.sysCalendarMainTimeService = sysCalendarMainTimeService;
	}

	private ISysCalendarCycleTaskService sysCalendarCycleTaskService = null;

	public void setSysCalendarCycleTaskService(
			ISysCalendarCycleTaskService sysCalendarCycleTaskService) {
		this.sysCalendarCycleTaskService = sysCalendarCycleTaskService;
	}


	/**
	 * 添加循环任务
	 */
	public void addCycleTask() throws Exception {
		// The query keeps only entries with fdCycle '1' and fdStartTask 1.
		List list = sysCalendarMainService.findList(
				"sysCalendarMain.fdCycle='1' and sysCalendarMain.fdStartTask=1", null);
		Calendar todayCal = Calendar.getInstance();
		todayCal.setTime(new Date());//获取当前日期
		// One Calendar is reused for every entry; it is reset with setTime before each use.
		Calendar cal = Calendar.getInstance();
		if (list != null && !list.isEmpty()) {
			for (int i = 0; i < list.size(); i++) {
				// A fresh list for each entry keeps one entry's occurrences from being saved
				// against another.
				List mainTimeList = new ArrayList();
				SysCalendarMain main = (SysCalendarMain) list.get(i);
				//存在循环设置
				if(StringUtil.isNotNull(main.getFdMomentCreat())){
					// fdTaskFinishTime marks the last day for which occurrences already exist.
					cal.setTime(main.getFdTaskFinishTime());
					Calendar tomorrowCal = (Calendar) todayCal.clone();
					tomorrowCal.add(Calendar.DATE, 1);// 取得明天的日期
					//如果任务结束日期是明天,定时任务为循环事件添加一次未来日期
					if(cal.get(Calendar.YEAR) == tomorrowCal.get(Calendar.YEAR)
							&& cal.get(Calendar.DAY_OF_YEAR) == tomorrowCal.get(Calendar.DAY_OF_YEAR)){
						List<SysCalendarCycleTask> cycleList = sysCalendarCycleTaskService.findList(
								"sysCalendarCycleTask.sysCalendarMain.fdId='"+ main.getFdId() + "'", null);
						// Exactly one cycle rule must exist; with none or with several, nothing is
						// generated for this entry.
						if(cycleList != null && cycleList.size() == 1){
							// The count of occurrences comes from the cycle rule's fdMomentCreat,
							// not the main entry's. A non-numeric value throws and stops the whole
							// run.
							int number = Integer.parseInt(cycleList.get(0).getFdMomentCreat());
							// Generation starts the day after the existing finish date, so that
							// day is not created twice.
							cal.add(Calendar.DATE, 1);
							this.getCycleTaskData(main, cycleList.get(0),
									cal, number, mainTimeList);
						}		
					}
				}
				if (mainTimeList != null && !mainTimeList.isEmpty()) {
					// The running maximum starts at the current time, so the stored finish time
					// can only move forward. With occurrences ending on days 3, 5 and 4 ahead, it
					// becomes day 5.
					Date date = new Date();
					for (int j = 0; j < mainTimeList.size(); j++) {
						SysCalendarMainTime mainTime = (SysCalendarMainTime) mainTimeList.get(j);
						if(date.before(mainTime.getFdFinishDate())) {
							date = mainTime.getFdFinishDate();
						}
						sysCalendarMainTimeService.add(mainTime);
					}
					main.setFdTaskFinishTime(date);
					// The update persists the new finish time, which sets when this entry is next
					// extended.
					sysCalendarMainService.update(main);
				}
			}
		}
	}

	/**
	 * Appends one occurrence that starts and ends on the same date, with progress "1". Its start
	 * and end times are parsed as HH:mm from a newly built SysCalendarBaseConfig. The list passed
	 * in is returned after the add.
	 */
	private List getCreateCycleTask(SysCalendarMain main, Date date, List list)
			throws Exception {
		SysCalendarMainTime mainTime = new SysCalendarMainTime();
		SysCalendarBaseConfig config = new SysCalendarBaseConfig();
		mainTime.setFdProgress("1");
		mainTime.setFdStartDate(date);
		mainTime.setFdFinishDate(date);
		mainTime.setFdStartTime(DateUtil.convertStringToDate(config
				.getFdStartTime(), "HH:mm"));
		mainTime.setFdFinishTime(DateUtil.convertStringToDate(config
				.getFdEndTime(), "HH:mm"));
		mainTime.setSysCalendarMain(main);
		list.add(mainTime);
		return list;
	}

	/**
	 * Appends occurrences to the list according to the rule's fdCycleType: "1" daily, "2" on
	 * chosen weekdays, "3" monthly, "4" yearly. It moves startCal as it goes, so the caller's
	 * Calendar ends on the last generated date. A blank or unknown type, or a daily rule with an
	 * unknown fdCycleDay, adds nothing.
	 */
	private List getCycleTaskData(SysCalendarMain main,
								  SysCalendarCycleTask task, Calendar startCal, int number, List list)
			throws Exception {
		String fdCycleType = task.getFdCycleType();
		if (StringUtil.isNotNull(fdCycleType)) {
			if (fdCycleType.equals("1")) {
				String fdCycleDay = task.getFdCycleDay();
				if (StringUtil.isNotNull(fdCycleDay)) {
					// With fdCycleDay "1", every consecutive day from startCal gets an occurrence,
					// number of them in all.
					if (fdCycleDay.equals("1")) {
						for (int i = 0; i < number; i++) {
							this.getCreateCycleTask(main, startCal.getTime(),
									list);
							startCal.add(Calendar.DATE, 1);
						}
						return list;
					} else if (fdCycleDay.equals("2")) {
						StringBuilder sb = new StringBuilder();
						// These are the Calendar.DAY_OF_WEEK values 2 to 6, which are Monday to
						// Friday.
						sb.append("2,3,4,5,6");
						for (int i = 0; i < number; i++) {
							String week = String.valueOf(startCal
									.get(Calendar.DAY_OF_WEEK));
							if (sb.toString().indexOf(week) == -1) {
								// A skipped day decrements i, so number counts created
								// occurrences, not days walked.
								i--;
							} else {
								this.getCreateCycleTask(main, startCal
										.getTime(), list);
							}
							// The calendar is not advanced after the final occurrence. Starting on
							// a Friday with number 2, this yields Friday and Monday, and startCal
							// is left on Monday.
							if (i != (number - 1)) {
								startCal.add(Calendar.DATE, 1);
							}
						}
						return list;
					}
				}
			} else if (fdCycleType.equals("2")) {
				// For a match, the weekday fields must hold Calendar.DAY_OF_WEEK numbers (1 Sunday
				// to 7 Saturday). An empty selection returns with no occurrences.
				String workDay = this.getWeek(task);
				if (workDay.length() == 0) {
					return list;
				}
				for (int i = 0; i < number; i++) {
					String week = String.valueOf(startCal
							.get(Calendar.DAY_OF_WEEK));
					if (workDay.toString().indexOf(week) == -1) {
						i--;
					} else {
						this.getCreateCycleTask(main, startCal.getTime(),
								list);
					}
					if (i != (number - 1)) {
						startCal.add(Calendar.DATE, 1);
					}
				}
				return list;
			} else if (fdCycleType.equals("3")) {
				for (int i = 0; i < number; i++) {
					// Each step first adds fdCycleMonthMonth months and then sets the day to
					// fdCycleMonthDay. The first occurrence is therefore one interval after
					// startCal, not on startCal itself.
					startCal.add(Calendar.MONTH, new Integer(task
							.getFdCycleMonthMonth()));
					startCal.set(Calendar.DATE, new Integer(task
							.getFdCycleMonthDay()).intValue());
					this.getCreateCycleTask(main, startCal.getTime(), list);
				}
				return list;
			} else if (fdCycleType.equals("4")) {
				String fdCycleYearMonth = task.getFdCycleYearMonth();
				String fdCycleYearDay = task.getFdCycleYearDay();
				for (int i = 0; i < number; i++) {
					startCal.add(Calendar.YEAR, 1);
					// Calendar.MONTH is zero-based and the stored value is set as is, so 0 gives
					// January and 11 December.
					startCal.set(Calendar.MONTH, new Integer(fdCycleYearMonth)
							.intValue());
					startCal.set(Calendar.DATE, new Integer(fdCycleYearDay)
							.intValue());
					this.getCreateCycleTask(main, startCal.getTime(), list);
				}
				return list;
			}
		}
		return list;
	}

	/**
	 * Joins the non-blank weekday fields with commas in Monday to Sunday order and drops the
	 * trailing comma. For example, Monday "2" and Wednesday "4" give "2,4". If all fields are
	 * blank the result is "", never null.
	 */
	private String getWeek(SysCalendarCycleTask task) {
		String rtnStr = null;
		StringBuffer sb = new StringBuffer();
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
		if (sb.toString().endsWith(",")) {
			rtnStr = sb.toString().substring(0, sb.length() - 1);
		} else {
			rtnStr = sb.toString();
		}
		return rtnStr;
	}
}
