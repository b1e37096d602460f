/*
 * Supplies option lists to the supervise pages through getDataList, and the request parameter
 * "type" picks the list. Type 0 lists the stages or measures the current user may give feedback on
 * now. Type 1 lists a task's feedback periods up to the current one, labelled with their feedback
 * state. Type 2 returns a task's target and progress. Type 3 returns the bare period ids. The
 * main, task and back services are injected by setters. The plan and person services are looked up
 * lazily from Spring and are not used by the shown methods.
 */
package com.selnotix.kmss.km.supervise.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.service.IXMLDataBean;
import com.selnotix.kmss.km.supervise.model.KmSuperviseMain;
import com.selnotix.kmss.km.supervise.model.KmSuperviseParamConfig;
import com.selnotix.kmss.km.supervise.model.KmSuperviseTask;
import com.selnotix.kmss.km.supervise.service.IKmSuperviseBackService;
import com.selnotix.kmss.km.supervise.service.IKmSuperviseMainPlanService;
import com.selnotix.kmss.km.supervise.service.IKmSuperviseMainService;
import com.selnotix.kmss.km.supervise.service.IKmSuperviseTaskService;
import com.selnotix.kmss.km.supervise.util.CycleDateUtil;
import com.selnotix.kmss.km.supervise.util.KmSuperviseUtil;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.sys.organization.service.ISysOrgPersonService;
import com.selnotix.kmss.sys.unit.model.KmImissiveUnit;
import com.selnotix.kmss.util.DateUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.UserUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class KmSuperviseBackTaskService implements IXMLDataBean{

	private IKmSuperviseMainService kmSuperviseMainService;
	private IKmSuperviseTaskService kmSuperviseTaskService;
	private IKmSuperviseBackService kmSuperviseBackService;
	private IKmSuperviseMainPlanService kmSuperviseMainPlanService;
	private ISysOrgPersonService sysOrgPersonService;

	/**
	 * Fetched from Spring on first call and cached in the field; later calls reuse it.
	 */
	public IKmSuperviseMainPlanService getKmSuperviseMainPlanServiceImp() {
		if (kmSuperviseMainPlanService == null) {
			kmSuperviseMainPlanService = (IKmSuperviseMainPlanService) SpringBeanUtil
					.getBean("kmSuperviseMainPlanService");
		}
		return kmSuperviseMainPlanService;
	}

	public ISysOrgPersonService getSysOrgPersonService() {
		if (sysOrgPersonService == null) {
			sysOrgPersonService = (ISysOrgPersonService) SpringBeanUtil
					.getBean("sysOrgPersonService");
		}
		return sysOrgPersonService;
	}

	public void setKmSuperviseMainService(
			IKmSuperviseMainService kmSuperviseMainService) {
		this.kmSuperviseMainService = kmSuperviseMainService;
	}

	public void setKmSuperviseTaskService(
			IKmSuperviseTaskService kmSuperviseTaskService) {
		this.kmSuperviseTaskService = kmSuperviseTaskService;
	}

	public void setKmSuperviseBackService(
			IKmSuperviseBackService kmSuperviseBackService) {
		this.kmSuperviseBackService = kmSuperviseBackService;
	}

	/**
	 * Unknown or missing "type" values return an empty list. Types 0 and 1 always start with a
	 * placeholder entry whose id is "", so the caller sees at least that entry even when nothing
	 * else matches.
	 */
	@Override
	public List<Map<String, String>> getDataList(RequestContext requestInfo)
			throws Exception {
		List<Map<String, String>> lists = new ArrayList<Map<String, String>>();
		String fdType = requestInfo.getParameter("fdType");
		String type = requestInfo.getParameter("type");
		// 反馈添加时查询阶段/措施
		if ("0".equals(type)) {
			Map<String, String> maps = new HashMap<String, String>();
			maps.put("id", "");
			maps.put("name", "==请选择==");
			lists.add(maps);
			String mainId = requestInfo.getParameter("fdMainId");
			// "now" is taken once, so every task is compared against the same instant; a task is
			// offered only when its planned start is strictly earlier.
			Date date = new Date();
			if(StringUtils.isBlank(mainId)){
				return lists;
			}
			KmSuperviseMain main = (KmSuperviseMain) kmSuperviseMainService
					.findByPrimaryKey(mainId);
			if (main != null) {
				KmSuperviseParamConfig paramConfig = new KmSuperviseParamConfig();
				// 系统参数里反馈开启状态
				String feedbackEnable = paramConfig.getFeedbackEnable();
				// 督办主送是否开启反馈权限
				String fdFeedbackEnable = main.getFdFeedbackEnable();
				// A blank setting on the main record falls back to the system-wide feedback
				// setting; only the exact string "true" enables department participation.
				if (StringUtil.isNull(fdFeedbackEnable)) {
					fdFeedbackEnable = feedbackEnable;
				}
				List<KmSuperviseTask> tasks = main.getFdSuperviseTask();
				// 是否开启登记单位参与反馈
				boolean fdSysUnitEnable = main.getFdSysUnitEnable();
				SysOrgPerson user = UserUtil.getUser();
				// Stage feedback: a holder of the stage-feedback role or the main sponsor gets
				// every started task. Any other user falls through and receives only the
				// placeholder, as does an fdType other than "0" or "1".
				if ("1".equals(fdType)) {// 阶段反馈
					boolean flag = UserUtil
							.checkRole("ROLE_KMSUPERVISE_STAGE_BACK");// 阶段反馈权限角色
					if (flag) {// 有阶段反馈权限角色，可对所有已开始阶段反馈
						for (KmSuperviseTask task : tasks) {
							Date startTime = task.getFdPlanStartTime();
							if (date.getTime() > startTime.getTime()) {
								maps = new HashMap<String, String>();
								maps.put("id", task.getFdId());
								maps.put("name", task.getDocSubject());
								lists.add(maps);
							}
						}
						return lists;
					} else {
						SysOrgPerson fdSponsor = main.getFdSponsor();
						// Compared with equals on the person object, not by id.
						if(fdSponsor!=null&&user.equals(fdSponsor)){// 责任人可对所有已开始阶段反馈
							for (KmSuperviseTask task : tasks) {
								Date startTime = task.getFdPlanStartTime();
								if (date.getTime() > startTime.getTime()) {
									maps = new HashMap<String, String>();
									maps.put("id", task.getFdId());
									maps.put("name",
											task.getDocSubject());
									lists.add(maps);
								}
							}
							return lists;
						}
					}
				} else if ("0".equals(fdType)) {// 措施反馈
					for (KmSuperviseTask task : tasks) {
						// 若进度100%则阶段结束，不可反馈
						if ("100".equals(task
								.getFdTaskProgress())) {
							// Only the exact string "100" closes a task; other progress values
							// stay eligible.
							continue;
						}
						Date startTime = task.getFdPlanStartTime();
						boolean flag = UserUtil
								.checkRole("ROLE_KMSUPERVISE_TASK_BACK");// 措施反馈权限角色
						// A holder of the measure-feedback role skips the per-task membership
						// check below and gets every started, unfinished task.
						if (flag) {// 有措施反馈权限角色，可对所有已开始措施反馈
							if (date.getTime() > startTime.getTime()) {
								maps = new HashMap<String, String>();
								maps.put("id", task.getFdId());
								maps.put("name", task.getDocSubject());
								lists.add(maps);
							}
							continue;
						}
						// Collects everyone allowed to report on this task. With the
						// registered-unit switch on, that is the liaisons of the task's unit, plus
						// the other units' liaisons when department feedback is enabled. Otherwise
						// it is the task's configured departments or persons, only when department
						// feedback is enabled.
						List<SysOrgElement> elements = new ArrayList<SysOrgElement>();
						// 开启登记单位参与反馈，则登记单位的督办联络人可进行反馈
						if (fdSysUnitEnable) {
							KmImissiveUnit unit = task.getFdSysUnit();
							if (unit != null) {
								List<SysOrgElement> superviseLiaison = unit
										.getFdSuperViseLiaison();
								if (superviseLiaison != null
										&& superviseLiaison.size() > 0) {
									elements.addAll(superviseLiaison);
								}
							}
							// 开启部门参与反馈，则其他单位的督办联络人也可进行反馈
							if ("true".equals(fdFeedbackEnable)) {
								List<KmImissiveUnit> otherUnits = task
										.getFdOtherUnits();
								for (KmImissiveUnit otherUnit : otherUnits) {
									if (otherUnit != null) {
										List<SysOrgElement> superviseLiaison = otherUnit
												.getFdSuperViseLiaison();
										if (superviseLiaison != null
												&& superviseLiaison.size() > 0) {
											elements.addAll(superviseLiaison);
										}
									}
								}
							}
						}
						// 开启部门参与反馈，且措施配置了部门，则措施部门可进行反馈
						else if ("true".equals(fdFeedbackEnable)) {
							List<SysOrgElement> fdOUnits = task.getFdOUnits();
							if (fdOUnits != null && fdOUnits.size() > 0) {
								elements.addAll(fdOUnits);
							}
						}
						// 任何情况下责任人都可反馈
						SysOrgPerson fdSponsor = task.getFdSponsor();
						if(fdSponsor!=null){
							elements.add(fdSponsor);
						}
						// 当前用户在措施可反馈单位/部门/责任人范围则可反馈
						if (date.getTime() > startTime.getTime()
								&& elements.contains(user)) {
							// elements.contains(user) matches by equals on the org elements, so
							// the user must appear in the list as that element itself. For
							// example, a sponsor who started yesterday sees the task, while a
							// liaison of a task that starts tomorrow does not.
							maps = new HashMap<String, String>();
							maps.put("id", task.getFdId());
							maps.put("name", task.getDocSubject());
							lists.add(maps);
						}
					}
					return lists;
				}
			}
		}
		// 督查添加时查询阶段
		else if ("1".equals(type)) {
			Map<String, String> maps = new HashMap<String, String>();
			maps.put("id", "");
			maps.put("name", "==请选择==");
			lists.add(maps);
			// With no fdTaskId, the result is only the placeholder; a missing main or task record
			// also leaves only the placeholder.
			String taskId = requestInfo.getParameter("fdTaskId");
			if(StringUtil.isNotNull(taskId)){
				KmSuperviseTask task = (KmSuperviseTask) kmSuperviseTaskService
						.findByPrimaryKey(taskId);
				String mainId = requestInfo.getParameter("fdMainId");
				Locale locale = requestInfo.getLocale();
				KmSuperviseMain main = (KmSuperviseMain) kmSuperviseMainService
						.findByPrimaryKey(mainId);
				// fdPersonId selects whose feedback state is shown; when blank, getPeriodData uses
				// the current user.
				String fdPersonId = requestInfo.getParameter("fdPersonId");
				if (main != null) {
					String backType = main.getFdBackType();
					if (task != null) {
						Date startTime = task.getFdPlanStartTime();
						Date endTime = task.getFdPlanEndTime();
						getPeriodData(lists, task, backType, startTime,
								endTime, fdPersonId, locale);
					}
				}
			}
		}
		// 督查添加时查询阶段状态/目标
		else if ("2".equals(type)) {
			String taskId = requestInfo.getParameter("fdTaskId");
			if(StringUtil.isNotNull(taskId)){
				KmSuperviseTask task = (KmSuperviseTask) kmSuperviseTaskService
						.findByPrimaryKey(taskId);
				if (task != null) {
					Map<String, String> maps = new HashMap<String, String>();
					// No placeholder here; the list is empty or holds exactly one map with the
					// stage target and progress.
					maps.put("fdStageTarget", task.getDocContent());
					maps.put("fdProgress", task.getFdTaskProgress());
					lists.add(maps);
				}
			}
		}
		// 催办添加阶段
		else if ("3".equals(type)) {
			String taskId = requestInfo.getParameter("fdTaskId");
			if(StringUtil.isNotNull(taskId)){
				KmSuperviseTask task = (KmSuperviseTask) kmSuperviseTaskService
						.findByPrimaryKey(taskId);
				String mainId = requestInfo.getParameter("fdMainId");
				KmSuperviseMain main = (KmSuperviseMain) kmSuperviseMainService
						.findByPrimaryKey(mainId);
				if (main != null) {
					String backType = main.getFdBackType();
					if (task != null) {
						Date startTime = task.getFdPlanStartTime();
						Date endTime = task.getFdPlanEndTime();
						// Returns every period id from the task's planned start to end, in the
						// order CycleDateUtil returns them, with no cutoff at today and no
						// feedback state.
						List<Calendar> backDays = CycleDateUtil.getBackdays(
								startTime, endTime, backType);
						for (Calendar cal : backDays) {
							String fdPeriodId = CycleDateUtil.getPeriodId(
									backType, cal);
							Map<String, String> maps = new HashMap<String, String>();
							maps.put("fdBackPeriod", fdPeriodId);
							lists.add(maps);
						}
						return lists;
					}
				}
			}
		}
		return lists;
	}

	/**
	 * Appends one entry per feedback period due on or before the current back day. Each entry's id
	 * is the period id and its name is the localized date with a suffix: fed back, overdue and not
	 * fed back, or not fed back.
	 */
	private void getPeriodData(List<Map<String, String>> lists,
			KmSuperviseTask task, String backType, Date startTime,
			Date endTime, String fdPersonId, Locale locale) throws Exception {
		SysOrgPerson fdPerson = UserUtil.getUser();
		if (StringUtil.isNull(fdPersonId)) {// 如果为null，置为当前人员
			fdPersonId = fdPerson.getFdId();
		}
		// Day number of today; periods are compared to it at day granularity, not by time of day.
		long current = DateUtil.getDateNumber(new Date());
		// Sorted by time below, so the entries come out earliest first.
		List<Calendar> backDays = CycleDateUtil.getBackdays(startTime, endTime,
				backType);
		// 这里将list按照时间顺序排列
		Collections.sort(backDays, new Comparator<Calendar>() {
			@Override
			public int compare(Calendar o1, Calendar o2) {
				Long temp1 = o1.getTimeInMillis();
				Long temp2 = o2.getTimeInMillis();
				return temp1.compareTo(temp2);
			}
		});
		// 获取该措施中离今天最近且小于等于当前日期的反馈阶段
		Calendar currentBackDay = KmSuperviseUtil.getEarlyBackDay(task
				.getFdPlanStartTime(), task.getFdPlanEndTime(), backType);
		// Periods after currentBackDay are not yet due and are left out entirely.
		for (Calendar cal : backDays) {
			if (cal.getTimeInMillis() <= currentBackDay.getTimeInMillis()) {
				Map<String, String> maps = new HashMap<String, String>();
				long temp = DateUtil.getDateNumber(cal.getTime());
				String fdPeriodId = CycleDateUtil.getPeriodId(backType, cal);
				// The feedback state is checked for the chosen person, not necessarily the current
				// user.
				boolean isBack = kmSuperviseBackService.isBack(fdPersonId,
						task.getFdId(), fdPeriodId);
				if (isBack) {
					maps.put("id", fdPeriodId);
					maps.put("name",
							DateUtil.convertDateToString(cal.getTime(), "date",
									locale) + "(已反馈)");
					lists.add(maps);
				} else {
					maps.put("id", fdPeriodId);
					// Strictly greater: a period dated today is labelled not fed back, and one
					// dated yesterday is labelled overdue.
					if (current > temp) {
						maps.put("name",
								DateUtil.convertDateToString(cal.getTime(),
										"date", locale)
										+ "(超期未反馈)");
					} else {
						maps.put("name",
								DateUtil.convertDateToString(cal.getTime(),
										"date", locale)
										+ "(未反馈)");
					}
					lists.add(maps);
				}
			}
		}
	}
}
