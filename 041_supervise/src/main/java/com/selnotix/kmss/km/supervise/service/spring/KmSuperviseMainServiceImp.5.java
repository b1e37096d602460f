package com.selnotix.kmss.km.supervise.service.spring;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.km.supervise.model.KmSuperviseMain;
import com.selnotix.kmss.km.supervise.model.KmSuperviseTask;
import com.selnotix.kmss.km.supervise.model.KmSuperviseTemplet;
import com.selnotix.kmss.km.supervise.model.KmSuperviseWarnConfig;
import com.selnotix.kmss.km.supervise.service.IKmSuperviseMainService;
import com.selnotix.kmss.km.supervise.util.ChartResult;
import com.selnotix.kmss.sys.category.model.SysCategoryMain;
import com.selnotix.kmss.sys.log.util.UserOperHelper;
import com.selnotix.kmss.sys.metadata.interfaces.ExtendDataServiceImp;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.quartz.interfaces.ISysQuartzCoreService;
import com.selnotix.kmss.sys.quartz.interfaces.SysQuartzModelContext;
import com.selnotix.kmss.sys.time.interfaces.ISysTimeCountService;
import com.selnotix.kmss.util.DateUtil;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import net.sf.json.JSONObject;
import org.springframework.context.ApplicationListener;

public class KmSuperviseMainServiceImp extends ExtendDataServiceImp implements IKmSuperviseMainService ,ApplicationListener {

	private ISysQuartzCoreService sysQuartzCoreService;

	private ISysTimeCountService sysTimeCountService;

	/**
	 * 获取时间
	 *
	 * @param sysOrgElement
	 *            组织
	 * @param time
	 *            时间
	 * @return 日历 Calendar
	 * @throws Exception
	 */
	private Calendar getAreaTime(SysOrgElement sysOrgElement, Date time)
			throws Exception {
		long current = DateUtil.getDateNumber(new Date());
		Calendar cal = Calendar.getInstance();
		cal.setTime(time);
		long hour = 0L;
		// Walks backwards one day at a time from the given time and returns the first day on which
		// the organisation has non-zero man-hours in the 24-hour window starting at that day's
		// date number. The first day is always checked, even if it is not after today; returns
		// null if no working day is found before reaching today.
		do {
			hour = sysTimeCountService.getManHour(sysOrgElement, DateUtil
					.getDateNumber(cal.getTime()), DateUtil.getDateNumber(cal
					.getTime())
					+ 86400000L);
			if (hour != 0L) {
				return cal;
			}
			cal.add(Calendar.DATE, -1);
		} while (DateUtil.getDateNumber(cal.getTime()) > current);
		return null;
	}

	@SuppressWarnings("null")
	public void stageEarlyWarn(KmSuperviseMain kmSuperviseMain) throws Exception {
		KmSuperviseWarnConfig     warnConfig = new KmSuperviseWarnConfig();

		String earlyStageTime     = warnConfig.getEarlyStageTime();
		String earlyStageNotifier = warnConfig.getEarlyStageNotifier();

		List<KmSuperviseTask> tasks = kmSuperviseMain.getFdSuperviseTask(); //阶段集合

		boolean isPlan = kmSuperviseMain.getFdIsPlan();//按计划跟踪

		// Stage warnings are scheduled only when the item is tracked by plan and both the lead
		// time and the notifier are configured. Otherwise nothing is saved.
		if(isPlan && StringUtil.isNotNull(earlyStageTime) && StringUtil.isNotNull(earlyStageNotifier)){
			for(KmSuperviseTask task : tasks){

				Date endTime = task.getFdPlanEndTime();

				SysQuartzModelContext quartzContext = new SysQuartzModelContext();
				quartzContext.setQuartzJobMethod("sendStageEarlyExecuteJob");
				quartzContext.setQuartzJobService("kmSuperviseWarnTarget");
				// The key carries the task id, so each stage gets its own early-warning job.
				quartzContext.setQuartzKey("stageEarly" + task.getFdId()); //唯一
				JSONObject parameter = new JSONObject();
				parameter.put("subject", kmSuperviseMain.getDocSubject());
				parameter.put("fdId", kmSuperviseMain.getFdId());
				parameter.put("notifier", earlyStageNotifier); //提前提醒人
				parameter.put("fdTaskId", task.getFdId());
				parameter.put("taskSubject", task.getDocSubject());
				quartzContext.setQuartzParameter(parameter.toString());
				quartzContext.setQuartzRequired(true);

				quartzContext.setQuartzCronExpression(getEarlyCronExpression(endTime, earlyStageTime));

				quartzContext.setQuartzSubject(kmSuperviseMain.getDocSubject() + "_"
						+ task.getDocSubject() + "阶段截止预警_["
						+ DateUtil.convertDateToString(endTime, DateUtil.PATTERN_DATETIME) + "]");
				sysQuartzCoreService.saveScheduler(quartzContext, kmSuperviseMain);
			}
		}
	}

	public void stageDelayWarn(KmSuperviseMain kmSuperviseMain) throws Exception {
		KmSuperviseWarnConfig     warnConfig = new KmSuperviseWarnConfig();

		String delayStageTime     = warnConfig.getDelayStageTime();
		String delayStageNotifier = warnConfig.getDelayStageNotifier();

		List<KmSuperviseTask> tasks = kmSuperviseMain.getFdSuperviseTask(); //阶段集合

		boolean isPlan = kmSuperviseMain.getFdIsPlan();//按计划跟踪

		if(isPlan && StringUtil.isNotNull(delayStageTime) && StringUtil.isNotNull(delayStageNotifier)){
			for(KmSuperviseTask task : tasks){

				Date endTime = task.getFdPlanEndTime();

				SysQuartzModelContext quartzContext = new SysQuartzModelContext();
				quartzContext.setQuartzJobMethod("sendStageDelayExecuteJob");
				quartzContext.setQuartzJobService("kmSuperviseWarnTarget");
				// The key carries the task id, so each stage gets its own overdue job, separate
				// from its "stageEarly" job.
				quartzContext.setQuartzKey("stageDelay" + task.getFdId()); //唯一
				JSONObject parameter = new JSONObject();
				parameter.put("fdId", kmSuperviseMain.getFdId());
				parameter.put("notifier", delayStageNotifier); //超期提醒人
				parameter.put("fdTaskId", task.getFdId());

				parameter.put("subject", kmSuperviseMain.getDocSubject());
				parameter.put("taskSubject", task.getDocSubject());
				quartzContext.setQuartzParameter(parameter.toString());
				quartzContext.setQuartzRequired(true);

				quartzContext.setQuartzCronExpression(getDelayCronExpression(endTime, delayStageTime));

				quartzContext.setQuartzSubject(kmSuperviseMain.getDocSubject() + "_"
						+ task.getDocSubject() + "阶段超期提醒_["
						+ DateUtil.convertDateToString(endTime, DateUtil.PATTERN_DATETIME) + "]");
				sysQuartzCoreService.saveScheduler(quartzContext, kmSuperviseMain);
			}
		}
	}

	public void superviseEarlyWarn(KmSuperviseMain kmSuperviseMain) throws Exception {
		KmSuperviseWarnConfig     warnConfig = new KmSuperviseWarnConfig();

		String earlySuperviseTime     = warnConfig.getEarlySuperviseTime();
		String earlySuperviseNotifier = warnConfig.getEarlySuperviseNotifier();

		Date finishTime = kmSuperviseMain.getFdFinishTime(); //计划完成时间

		// Scheduled only when both the lead time and the notifier are configured.
		if(StringUtil.isNotNull(earlySuperviseTime) && StringUtil.isNotNull(earlySuperviseNotifier)){
			SysQuartzModelContext quartzContext = new SysQuartzModelContext();
			quartzContext.setQuartzJobMethod("sendSuperviseEarlyExecuteJob");
			quartzContext.setQuartzJobService("kmSuperviseWarnTarget");
			quartzContext.setQuartzKey("sendSuperviseEarlyExecuteJob"); //唯一
			JSONObject parameter = new JSONObject();
			parameter.put("subject", kmSuperviseMain.getDocSubject());
			parameter.put("fdId", kmSuperviseMain.getFdId());
			parameter.put("notifier", earlySuperviseNotifier); //提前提醒人
			quartzContext.setQuartzParameter(parameter.toString());
			quartzContext.setQuartzRequired(true);

			quartzContext.setQuartzCronExpression(getEarlyCronExpression(finishTime, earlySuperviseTime));

			quartzContext.setQuartzSubject(kmSuperviseMain.getDocSubject()
					+ "事项截止预警_[" + DateUtil.convertDateToString(finishTime, DateUtil.PATTERN_DATETIME) + "]");
			sysQuartzCoreService.saveScheduler(quartzContext, kmSuperviseMain);
		}
	}

	public void superviseDelayWarn(KmSuperviseMain kmSuperviseMain) throws Exception {
		KmSuperviseWarnConfig     warnConfig = new KmSuperviseWarnConfig();

		String delaySuperviseTime     = warnConfig.getDelaySuperviseTime();
		String delaySuperviseNotifier = warnConfig.getDelaySuperviseNotifier();

		Date finishTime = kmSuperviseMain.getFdFinishTime(); //计划完成时间

		// Scheduled only when both the overdue time and the notifier are configured.
		if(StringUtil.isNotNull(delaySuperviseTime) && StringUtil.isNotNull(delaySuperviseNotifier)){
			SysQuartzModelContext quartzContext = new SysQuartzModelContext();
			quartzContext.setQuartzJobMethod("sendSuperviseDelayExecuteJob");
			quartzContext.setQuartzJobService("kmSuperviseWarnTarget");
			quartzContext.setQuartzKey("sendSuperviseDelayExecuteJob"); //唯一
			JSONObject parameter = new JSONObject();
			parameter.put("subject", kmSuperviseMain.getDocSubject());
			parameter.put("fdId", kmSuperviseMain.getFdId());
			parameter.put("notifier", delaySuperviseNotifier); //超期提醒人
			quartzContext.setQuartzParameter(parameter.toString());
			quartzContext.setQuartzRequired(true);

			quartzContext.setQuartzCronExpression(getDelayCronExpression(finishTime, delaySuperviseTime));

			quartzContext.setQuartzSubject(kmSuperviseMain.getDocSubject()
					+ "事项超期提醒_[" + DateUtil.convertDateToString(finishTime, DateUtil.PATTERN_DATETIME) + "]");
			sysQuartzCoreService.saveScheduler(quartzContext, kmSuperviseMain);
		}
	}

	public void stageStartWarn(KmSuperviseMain kmSuperviseMain) throws Exception {
		List<KmSuperviseTask> tasks = kmSuperviseMain.getFdSuperviseTask(); //阶段集合
		// Runs for every stage, with no plan-tracking or config check, and unlike the warning jobs
		// it does not mark the job as required.
		for(KmSuperviseTask task : tasks){
			Date startTime = task.getFdPlanStartTime();
			SysQuartzModelContext quartzContext = new SysQuartzModelContext();
			quartzContext.setQuartzJobMethod("sendSuperviseStageStartExecuteJob");
			quartzContext.setQuartzJobService("kmSuperviseWarnTarget");
			quartzContext.setQuartzKey("stageStart" + task.getFdId()); //唯一
			JSONObject parameter = new JSONObject();
			parameter.put("subject", kmSuperviseMain.getDocSubject());
			parameter.put("fdId", kmSuperviseMain.getFdId());
			parameter.put("fdTaskId", task.getFdId());
			parameter.put("taskSubject", task.getDocSubject());
			quartzContext.setQuartzParameter(parameter.toString());

			quartzContext.setQuartzCronExpression(
					getStageStartCronExpression(startTime));

			quartzContext.setQuartzSubject(kmSuperviseMain.getDocSubject()
					+ "_" + task.getDocSubject() + "[开始通知]");
			sysQuartzCoreService.saveScheduler(quartzContext, kmSuperviseMain);
		}
	}

	/**
	 * 获取阶段开始提醒的cron表达式（开始前一天）
	 *
	 * @param date
	 *            阶段开始时间
	 * @return cron表达式
	 */
	private String getStageStartCronExpression(Date date) {
		StringBuffer cronExpression = new StringBuffer();
		Calendar cTime = Calendar.getInstance();
		Calendar stageBegin = Calendar.getInstance();
		stageBegin.setTime(date);
		// Fires one day before the stage start. If that is already past, it fires one hour from
		// now instead. Calendar.MONTH is zero-based, hence the +1 below, and seconds are always 0.
		stageBegin.add(Calendar.DATE, -1);
		if (cTime.getTimeInMillis() > stageBegin.getTimeInMillis()) {
			stageBegin = cTime;
			stageBegin.add(Calendar.HOUR_OF_DAY, 1);
		}
		cronExpression
				.append("0 ")
				.append(stageBegin.get(Calendar.MINUTE) + " ")
				.append(stageBegin.get(Calendar.HOUR_OF_DAY) + " ")// 时
				.append(stageBegin.get(Calendar.DATE) + " ")// 日
				.append((stageBegin.get(Calendar.MONTH) + 1) + " ")// 月 小于10没有0
				.append("? ")// 周
				.append(stageBegin.get(Calendar.YEAR));// 年
		return cronExpression.toString();
	}

	/**
	 * 获取超期提醒的cron表达式
	 *
	 * @param date
	 *            截止时间
	 * @param delayTime
	 *            超期时长，格式为 天:时:分
	 * @return cron表达式
	 */
	private String getDelayCronExpression(Date date, String delayTime) {
		// delayTime must hold three colon-separated integers (days:hours:minutes). Fewer parts
		// throw ArrayIndexOutOfBoundsException, and non-numbers throw NumberFormatException. For
		// example, "1:2:30" puts the first reminder 1 day, 2 hours and 30 minutes after the
		// deadline.
		String[] array = delayTime.split(":");
		int delayDay = Integer.valueOf(array[0]);
		int delayHour = Integer.valueOf(array[1]);
		int delayMin = Integer.valueOf(array[2]);
		StringBuffer cronExpression = new StringBuffer();
		Calendar cTime = Calendar.getInstance();
		Calendar delayTUZZE = Calendar.getInstance();
		delayTUZZE.setTime(date);
		delayTUZZE.add(Calendar.DATE, delayDay);
		delayTUZZE.add(Calendar.HOUR_OF_DAY, delayHour);
		delayTUZZE.add(Calendar.MINUTE, delayMin);
		// A cron pinned to a year never fires once its moment has passed, so a past target is
		// replaced by one hour from now.
		if (cTime.getTimeInMillis() > delayTUZZE.getTimeInMillis()) {
			delayTUZZE = cTime;
			delayTUZZE.add(Calendar.HOUR_OF_DAY, 1);
		}
		// The day field "D/2" fires on day D and every second day after it, but month and year are
		// fixed, so the repeats stay within that one calendar month of that year.
		cronExpression.append("0 ").append(
				delayTUZZE.get(Calendar.MINUTE) + " ").append(
				delayTUZZE.get(Calendar.HOUR_OF_DAY) + " ")// 时
				.append(delayTUZZE.get(Calendar.DATE) + "/2" + " ")// 隔两天就提醒
				.append((delayTUZZE.get(Calendar.MONTH) + 1) + " ")// 月 小于10没有0
				.append("? ")// 周
				.append(delayTUZZE.get(Calendar.YEAR));// 年
		return cronExpression.toString();
	}

	/**
	 * 获取预警提醒的cron表达式
	 *
	 * @param date
	 *            截止时间
	 * @param earlyTime
	 *            提前时长，格式为 天:时:分
	 * @return cron表达式
	 */
	private String getEarlyCronExpression(Date date, String earlyTime) {
		// earlyTime uses the same days:hours:minutes format, but it is subtracted from the
		// deadline. For example, "2:0:0" gives a single warning two days before the deadline at
		// the same clock time.
		String[] array = earlyTime.split(":");
		int earlyDay = Integer.valueOf(array[0]);
		int earlyHour = Integer.valueOf(array[1]);
		int earlyMin = Integer.valueOf(array[2]);
		StringBuffer cronExpression = new StringBuffer();
		Calendar cTime = Calendar.getInstance();
		Calendar delayTUZZE = Calendar.getInstance();
		delayTUZZE.setTime(date);
		delayTUZZE.add(Calendar.DATE, -earlyDay);
		delayTUZZE.add(Calendar.HOUR_OF_DAY, -earlyHour);
		delayTUZZE.add(Calendar.MINUTE, -earlyMin);
		// If the warning moment is already past, it falls back to one hour from now so the
		// one-shot cron can still fire.
		if (cTime.getTimeInMillis() > delayTUZZE.getTimeInMillis()) {
			delayTUZZE = cTime;
			delayTUZZE.add(Calendar.HOUR_OF_DAY, 1);
		}
		cronExpression.append("0 ").append(
				delayTUZZE.get(Calendar.MINUTE) + " ").append(
				delayTUZZE.get(Calendar.HOUR_OF_DAY) + " ")// 时
				.append(delayTUZZE.get(Calendar.DATE) + " ")// 日
				.append((delayTUZZE.get(Calendar.MONTH) + 1) + " ")// 月 小于10没有0
				.append("? ")// 周
				.append(delayTUZZE.get(Calendar.YEAR));// 年
		return cronExpression.toString();
	}

	/**
	 *事项预警
	 * @param kmSuperviseMain
	 * @throws Exception
	 */
	@SuppressWarnings("null")
	public void superviseWarn(KmSuperviseMain kmSuperviseMain) throws Exception{
			//任务交办预警
			taskBackEarlyWarn(kmSuperviseMain);
			//任务交办超期
			taskBackDelayWarn(kmSuperviseMain);
			//阶段预警
			stageEarlyWarn(kmSuperviseMain);
			//阶段超期
			stageDelayWarn(kmSuperviseMain);
			//事项预警
			superviseEarlyWarn(kmSuperviseMain);
			//事项超期
			superviseDelayWarn(kmSuperviseMain);
			//事项到期，主要修改状态
			superviseEndWarn(kmSuperviseMain);
	}
	/**
	 * 事项到期提醒
	 * @param kmSuperviseMain
	 * @throws Exception
	 */
	private void superviseEndWarn(KmSuperviseMain kmSuperviseMain) throws Exception {
		// Unlike the other item-level jobs, this one is always scheduled, with no config check.
		Date finishTime = kmSuperviseMain.getFdFinishTime(); //计划完成时间
		SysQuartzModelContext quartzContext = new SysQuartzModelContext();
		quartzContext.setQuartzJobMethod("superviseEndExecuteJob");
		quartzContext.setQuartzJobService("kmSuperviseWarnTarget");
		quartzContext.setQuartzKey("superviseEndExecuteJob"); //唯一
		JSONObject parameter = new JSONObject();
		parameter.put("fdId", kmSuperviseMain.getFdId());
		quartzContext.setQuartzParameter(parameter.toString());
		quartzContext.setQuartzRequired(true);

		quartzContext.setQuartzCronExpression(getCronExpression(finishTime));

		quartzContext.setQuartzSubject(kmSuperviseMain.getDocSubject()
				+ "事项到期_[" + DateUtil.convertDateToString(finishTime, DateUtil.PATTERN_DATETIME) + "]");
		sysQuartzCoreService.saveScheduler(quartzContext, kmSuperviseMain);
	}

	/**
	 * 获取事项完成时间的CORN
	 * @param time
	 * @return
	 * @throws ParseException
	 */
	private String getCronExpression(Date time) throws ParseException {
		StringBuffer cronExpression = new StringBuffer();
		Calendar cTime = Calendar.getInstance();
		Calendar date = Calendar.getInstance();
		date.setTime(time);
		// One-shot cron at the planned finish time. If that time is already past, it runs one hour
		// from now so that the status change still happens.
		if (cTime.getTimeInMillis() > date.getTimeInMillis()) {
			date = cTime;
			date.add(Calendar.HOUR_OF_DAY, 1);
		}
		cronExpression
				.append("0 ")
				.append(date.get(Calendar.MINUTE) + " ")
				.append(date.get(Calendar.HOUR_OF_DAY) + " ")// 时
				.append(date.get(Calendar.DATE) + " ")// 日
				.append((date.get(Calendar.MONTH) + 1) + " ")// 月 小于10没有0
				.append("? ")// 周
				.append(date.get(Calendar.YEAR));// 年
		return cronExpression.toString();
	}

	/**
	 * 获取计划反馈时间前若干天的cron
	 * @param planBackTime
	 * @param day
	 * @return
	 * @throws ParseException
	 */
	private String getCronExpression(Date planBackTime, String day) throws ParseException {
		StringBuffer cronExpression = new StringBuffer();
		Calendar date = Calendar.getInstance();
		date.setTime(planBackTime);
		// Shifts only by whole days and keeps the clock time. For example, day "3" fires three
		// days earlier at the same hour and minute. Unlike the other builders, a past result is
		// not moved forward.
		date.add(Calendar.DATE, 0-Integer.valueOf(day));
		cronExpression
				.append("0 ")
				.append(date.get(Calendar.MINUTE) + " ")
				.append(date.get(Calendar.HOUR_OF_DAY) + " ")// 时
				.append(date.get(Calendar.DATE) + " ")// 日
				.append((date.get(Calendar.MONTH) + 1) + " ")// 月 小于10没有0
				.append("? ")// 周
				.append(date.get(Calendar.YEAR));// 年
		System.out.println(cronExpression.toString());
		return cronExpression.toString();
	}

	private void sendTaskWarn(KmSuperviseMain superviseMain) throws Exception {
	}

	@Override
	public ChartResult statOverviewChart(String type) throws Exception {
		ChartResult result = null;
		String evenType = "";
		// An unrecognised type returns null. "template" leaves the log event type empty.
		if ("pandect".equals(type)) {
			result = buildOverviewChartForPandect();
			evenType = ResourceUtil.getString("km-supervise:kmSupervise.pandect");
		} else if ("items".equals(type)) {
			result = buildOverviewChartForItems();
			evenType = ResourceUtil.getString("km-supervise:kmSupervise.items");
		} else if ("task".equals(type)) {
			result = buildOverviewChartForTask();
			evenType = ResourceUtil.getString("km-supervise:kmSupervise.task.items");
		} else if ("satisfaction".equals(type)) {
			result = buildOverviewChartForSatisfactione();
			evenType = ResourceUtil.getString("km-supervise:kmSupervise.satisfaction.level");
		} else if ("template".equals(type)) {
			result = buildOverviewChartForTemplate();
		}
		// 生成日志
		if (UserOperHelper.allowLogOper("overviewChart",
				getModelName())) {
			UserOperHelper.setEventType(evenType);
		}

		return result;
	}

	private ChartResult buildOverviewChartForTemplate() throws Exception {
		ChartResult result = new ChartResult();
		Map<SysCategoryMain, Long> tempMap = new HashMap<SysCategoryMain, Long>();
		List<KmSuperviseMain> allDatas = findAll();
		for (KmSuperviseMain main : allDatas) {
			KmSuperviseTemplet template = main.getDocTemplate();
			SysCategoryMain category = template.getDocCategory();
			// 按顶级分类统计
			SysCategoryMain parent = (SysCategoryMain) category.getFdParent();
			// Climbs fdParent until it is null, so each item is counted under its top-level
			// category.
			while (parent != null) {
				category = parent;
				parent = (SysCategoryMain) parent.getFdParent();
			}
			if (tempMap.containsKey(category)) {
				tempMap.put(category, tempMap.get(category) + 1);
			} else {
				tempMap.put(category, Long.valueOf(1));
			}
		}
		StringBuffer xAxis = new StringBuffer();
		List<Long> counts = new ArrayList<Long>();
		Set<SysCategoryMain> keys = tempMap.keySet();
		// Counts and labels are appended in the same pass over the key set, so the n-th count
		// matches the n-th label.
		for (SysCategoryMain category : keys) {
			counts.add(tempMap.get(category));
			xAxis.append(category.getFdName()).append(",");
		}

		Map<String, Object> seriesData = new HashMap<String, Object>();
		seriesData.put("type", "pie");
		seriesData.put("radius", "50%");
		seriesData.put("data", counts);
		result.getSeriesData().add(seriesData);
		// Drops the trailing comma. With no data the axis string stays empty.
		if (xAxis.length() > 0) {
			xAxis.deleteCharAt(xAxis.length() - 1);
		}
		result.addXAxis("", "category", xAxis.toString());
		return result;
	}

	private ChartResult buildOverviewChartForPandect() throws Exception {
		ChartResult result = new ChartResult();

		List<String> statusList = new ArrayList<String>();
		statusList.add("20");
		statusList.add("30");
		statusList.add("40");
		statusList.add("50");
		statusList.add("60");

		List<Long> counts = new ArrayList<Long>();
		StringBuffer xAxis = new StringBuffer();
		HQLInfo hqlInfo = null;
		// Runs one count(*) query per status, and each query returns a single row.
		for (String status : statusList) {
			long count = 0;
			hqlInfo = new HQLInfo();
			hqlInfo.setWhereBlock(" kmSuperviseMain.docStatus =:docStatus");
			hqlInfo.setParameter("docStatus", status);
			hqlInfo.setSelectBlock("count(*)");
			List<Long> list = findValue(hqlInfo);
			count += list.get(0);
			// Statuses with zero items are left out of both the series and the axis, so labels and
			// counts stay aligned.
			if (count > 0) {
				counts.add(count);
				xAxis.append(ResourceUtil.getString("km-supervise:enums.doc_status."
						+ status)).append(",");
			}
		}
		Map<String, Object> seriesData = new HashMap<String, Object>();
		seriesData.put("type", "pie");
		seriesData.put("radius", "50%");
		seriesData.put("data", counts);
		result.getSeriesData().add(seriesData);
		if (xAxis.length() > 0) {
			xAxis.deleteCharAt(xAxis.length() - 1);
		}
		result.addXAxis("", "category", xAxis.toString());
		return result;
	}

}
