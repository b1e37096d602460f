/*
 * Gathers static helpers for supervision code: model setup from the request, spreadsheet cell
 * reading, choosing and sorting reply days over tasks, the people to notify about a task's reply,
 * and HQL conditions for the mobile review lists. The reply day methods share two private steps.
 * getAllBackDays collects the distinct days of all tasks, and getCurrent picks from an ascending
 * list the first day that is not before today.
 */
package com.selnotix.kmss.km.supervise.util;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.km.supervise.model.KmSuperviseMain;
import com.selnotix.kmss.km.supervise.model.KmSuperviseParamConfig;
import com.selnotix.kmss.km.supervise.model.KmSuperviseTask;
import com.selnotix.kmss.sys.authentication.identity.util.SysAuthenUtil;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.transport.service.spring.ImportUtil;
import com.selnotix.kmss.sys.unit.model.KmImissiveUnit;
import com.selnotix.kmss.sys.workflow.interfaces.SysFlowUtil;
import com.selnotix.kmss.util.DateUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.apache.poi.ss.usermodel.Cell;

/**
 * 督办工具类
 */
public class KmSuperviseUtil {

	/**
	 * 用请求中"i."开头的参数初始化新建的实体
	 */
	public static void initModelFromRequest(IBaseModel model,
			RequestContext requestContext) throws Exception {
		// Delegates entirely to SysAuthenUtil; nothing is added here.
		SysAuthenUtil.initModelFromRequest(model, requestContext);
	}

	/**
	 * 取得单元格数据：日期格式的单元格为"yyyy-MM-dd HH:mm"，其它同导入工具
	 */
	public static String getCellValue(Cell cell) {
		// Only numeric cells in a date format take this branch; text cells that hold a date
		// string, and null cells, go to the import tool.
		if (cell != null && cell.getCellType() == Cell.CELL_TYPE_NUMERIC
				&& org.apache.poi.ss.usermodel.DateUtil.isCellDateFormatted(cell)) {
			return DateUtil.convertDateToString(cell.getDateCellValue(),
					DateUtil.PATTERN_DATETIME);
		}
		return ImportUtil.getCellValue(cell);
	}

	/**
	 * 获取任务当前所在周期的反馈日期：第一个不早于今天的反馈日期，都已过去时为最后一个
	 */
	public static Calendar getEarlyBackDay(Date startTime, Date endTime,
			String backType) throws Exception {
		// The days from CycleDateUtil go to getCurrent in the order that method returns them.
		return getCurrent(CycleDateUtil.getBackdays(startTime, endTime, backType));
	}

	/**
	 * 获取所有任务中当前日期所在的反馈日期
	 */
	public static Calendar getCurrentBackDay(List<KmSuperviseTask> tasks,
			String backType) throws Exception {
		List<Calendar> backDays = getAllBackDays(tasks, backType);
		// Calendars compare by time, so sorting makes the list ascending, as getCurrent expects.
		Collections.sort(backDays);
		return getCurrent(backDays);
	}

	/**
	 * 获取所有任务的反馈日期（同一天只取一次），离current越近越靠前
	 */
	public static List<Calendar> getSortBackDays(List<KmSuperviseTask> tasks,
			String backType, Date current) throws Exception {
		List<Calendar> backDays = getAllBackDays(tasks, backType);
		final long now = current.getTime();
		// Orders by distance from current in either direction, and ties keep their collected order
		// because Collections.sort is stable; with current on day 14 and days 10, 20 and 13, the
		// result is 13 (1 day away), 10 (4), 20 (6).
		Collections.sort(backDays, new Comparator<Calendar>() {
			@Override
			public int compare(Calendar o1, Calendar o2) {
				return Long.compare(Math.abs(o1.getTimeInMillis() - now),
						Math.abs(o2.getTimeInMillis() - now));
			}
		});
		return backDays;
	}

	private static List<Calendar> getAllBackDays(List<KmSuperviseTask> tasks,
			String backType) throws Exception {
		List<Calendar> backDays = new ArrayList<Calendar>();
		// Day numbers already taken; two calendars on the same day at different times count once,
		// and the first one seen is kept.
		List<Long> dayNumbers = new ArrayList<Long>();
		for (KmSuperviseTask task : tasks) {
			for (Calendar backDay : CycleDateUtil.getBackdays(
					task.getFdPlanStartTime(), task.getFdPlanEndTime(), backType)) {
				Long day = DateUtil.getDateNumber(backDay.getTime());
				if (!dayNumbers.contains(day)) {
					dayNumbers.add(day);
					backDays.add(backDay);
				}
			}
		}
		return backDays;
	}

	/**
	 * Walks an ascending list and stops at the first day whose day number is not before today's;
	 * if every day is past, the loop ends on the last one, and an empty list gives null. With days
	 * 5, 12 and 19 and today 14 it returns 19, and with today 25 it also returns 19.
	 */
	private static Calendar getCurrent(List<Calendar> sortedBackDays) {
		long today = DateUtil.getDateNumber(new Date());
		Calendar current = null;
		for (Calendar backDay : sortedBackDays) {
			current = backDay;
			if (DateUtil.getDateNumber(backDay.getTime()) >= today) {
				break;
			}
		}
		return current;
	}

	/**
	 * 按反馈提醒人设置（分号分隔）取任务的提醒人：10 责任人和任务单位联络人，20 主办单位联络人，
	 * 30 协办单位（多单位协同时为其它单位联络人），需开启反馈
	 */
	public static List<SysOrgElement> getNotifyList(String notifier,
			KmSuperviseTask task, KmSuperviseMain main) throws Exception {
		List<SysOrgElement> list = new ArrayList<SysOrgElement>();
		String fdFeedbackEnable = main.getFdFeedbackEnable();
		// A supervision without its own setting falls back to the module's parameter
		// configuration.
		if (StringUtil.isNull(fdFeedbackEnable)) {
			fdFeedbackEnable = new KmSuperviseParamConfig().getFeedbackEnable();
		}
		// Codes are read in the order written and unknown codes are skipped; a code listed twice
		// adds nobody new, because addNotify drops duplicates.
		for (String code : notifier.split(";")) {
			if ("10".equals(code)) {
				addNotify(list, task.getFdSponsor());
				addLiaisons(list, task.getFdSysUnit());
			} else if ("20".equals(code)) {
				addLiaisons(list, main.getFdSysUnit());
			} else if ("30".equals(code) && "true".equals(fdFeedbackEnable)) {
				// With units enabled, the liaisons of the task's other units are notified;
				// otherwise the task's org elements are added directly.
				if (main.getFdSysUnitEnable()) {
					if (task.getFdOtherUnits() != null) {
						for (KmImissiveUnit unit : task.getFdOtherUnits()) {
							addLiaisons(list, unit);
						}
					}
				} else if (task.getFdOUnits() != null) {
					for (SysOrgElement element : task.getFdOUnits()) {
						addNotify(list, element);
					}
				}
			}
		}
		return list;
	}

	/**
	 * Adds each supervision liaison of the unit; a null unit or a null liaison list adds nothing.
	 */
	private static void addLiaisons(List<SysOrgElement> list, KmImissiveUnit unit) {
		if (unit != null && unit.getFdSuperViseLiaison() != null) {
			for (SysOrgElement element : unit.getFdSuperViseLiaison()) {
				addNotify(list, element);
			}
		}
	}

	private static void addNotify(List<SysOrgElement> list, SysOrgElement element) {
		// Skips nulls and any element already in the list by equals, so the list keeps the order
		// of first appearance.
		if (element != null && !list.contains(element)) {
			list.add(element);
		}
	}

	/**
	 * 移动端点评：动态所属文档在当前用户待审（approval）或已审（approved）中的查询条件
	 */
	public static String bulidMyApprovalByMobile(String mydoc) {
		// Returns an HQL condition on kmSuperviseDynamic.fdModelId. "approval" keeps dynamics
		// whose document's process the current user is auditing, and "approved" keeps those the
		// user has audited, both built from SysFlowUtil's where blocks with the alias lbpmProcess.
		if ("approval".equals(mydoc)) {
			return "kmSuperviseDynamic.fdModelId in (select lbpmProcess.fdId from LbpmProcess lbpmProcess, LbpmExpecterLog log where "
					+ SysFlowUtil.buildMyAuditingWhereBlock("lbpmProcess", null) + ")";
		}
		if ("approved".equals(mydoc)) {
			return "kmSuperviseDynamic.fdModelId in (select lbpmProcess.fdId from LbpmProcess lbpmProcess, LbpmWorkitem workitem where "
					+ SysFlowUtil.buildMyAuditedWhereBlock("lbpmProcess", null) + ")";
		}
		// Any other value, null included, gives null, so callers must handle the case of no
		// condition.
		return null;
	}
}
