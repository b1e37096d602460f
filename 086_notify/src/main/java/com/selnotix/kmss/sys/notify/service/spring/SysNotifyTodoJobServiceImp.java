package com.selnotix.kmss.sys.notify.service.spring;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.sys.notify.model.SysNotifyConfig;
import com.selnotix.kmss.sys.notify.model.SysNotifyTodo;
import com.selnotix.kmss.sys.notify.service.ISysNotifySystemTodoService;
import com.selnotix.kmss.sys.notify.service.ISysNotifyTodoJobService;
import com.selnotix.kmss.sys.notify.service.ISysNotifyTodoService;
import com.selnotix.kmss.sys.quartz.interfaces.SysQuartzJobContext;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 待办作业任务实现
 * 
 */
public class SysNotifyTodoJobServiceImp implements ISysNotifyTodoJobService {
	private ISysNotifyTodoService sysNotifyTodoService;
	private ISysNotifySystemTodoService sysNotifySystemTodoService;

	public void setSysNotifyTodoService(
			ISysNotifyTodoService sysNotifyTodoService) {
		this.sysNotifyTodoService = sysNotifyTodoService;
	}

	public void setSysNotifySystemTodoService(
			ISysNotifySystemTodoService sysNotifySystemTodoService) {
		this.sysNotifySystemTodoService = sysNotifySystemTodoService;
	}

	/**
	 * 功能方法：清理待办数据
	 */
	@Override
	public void clearTodoDone(SysQuartzJobContext jobContext)
			throws Exception {
		int rtn = 0;
		int days = 0;
		// A single config object supplies every threshold, and a threshold of zero or less skips
		// its category entirely.
		SysNotifyConfig config = new SysNotifyConfig();
		days = config.getFdClDayToView();
		if (days > 0) {
			jobContext.logMessage("开始清理" + days + "天前未处理的待阅");
			rtn = sysNotifyTodoService.clearTodoDone("3", days);
			jobContext.logMessage("已经清除 " + rtn + " 条 " + days
					+ "天前未处理的待阅");
		}

		days = config.getFdClDayTodo();
		if (days > 0) {
			jobContext.logMessage("开始清理" + config.getFdClDayTodo() + "天前未处理的待办");
			rtn = sysNotifyTodoService.clearTodoDone("4", days);
			jobContext.logMessage("已经清除 " + rtn + "条" + days + "天前未处理的待办");
		}

		days = config.getFdClDayViewed();
		if (days > 0) {
			jobContext.logMessage("开始清理" + days + "天前已处理的待阅");
			rtn = sysNotifyTodoService.clearTodoDone("5", days);
			jobContext.logMessage("已经清除 " + rtn + "条" + days + "天前已处理的待阅");
		}

		days = config.getFdClDayDone();
		if (days > 0) {
			jobContext.logMessage("开始清理" + days + "天前已处理的待办");
			rtn = sysNotifyTodoService.clearTodoDone("6", days);
			jobContext.logMessage("已经清除 " + rtn + "条" + days + "天前已处理的待办");
		}

		days = config.getFdClDaySystem();
		if (days > 0) {
			jobContext.logMessage("开始清理" + days + "天前未处理的系统通知");
			rtn = sysNotifySystemTodoService.clearTodoDone("7", days);
			jobContext.logMessage("已经清除 " + rtn + "条" + days + "天前未处理的系统通知");
		}

		days = config.getClDaySystemDone();
		if (days > 0) {
			jobContext.logMessage("开始清理" + days + "天前已处理的系统通知");
			rtn = sysNotifySystemTodoService.clearTodoDone("8", days);
			jobContext.logMessage("已经清除 " + rtn + "条" + days + "天前已处理的系统通知");
		}

		// This step sums the removals from both services into one logged figure.
		days = config.getFdClDayPerson();
		if (days > 0) {
			jobContext.logMessage("开始清理无效人员的待办、已办、系统通知");
			rtn = sysNotifyTodoService.clearTodoDone("1", days);
			int rtn2 = sysNotifySystemTodoService.clearTodoDone("1", days);
			rtn += rtn2;
			jobContext.logMessage("已经清除 " + rtn + " 条无效数据");
		}

		// The deleted-flag step runs unconditionally and receives whatever days last held, which
		// is the value read from getFdClDayPerson.
		jobContext.logMessage("开始清理删除标示未待办、已办、系统通知");
		rtn = sysNotifyTodoService.clearTodoDone("2", days);
		int rtn2 = sysNotifySystemTodoService.clearTodoDone("2", days);
		rtn = rtn + rtn2;
		jobContext.logMessage("已经清除 " + rtn + " 条对应数据");

		jobContext.logMessage("结束清理待办！");
	}

	public void clearTodoDones(SysQuartzJobContext jobContext)
			throws Exception {
		int rtn = sysNotifyTodoService.clearEmptyTodo();
		jobContext.logMessage("已经清除 " + rtn + " 条无用户的待办");
		SysNotifyConfig config = new SysNotifyConfig();
		if (config.getDay() <= 0) {
			jobContext.logMessage("设置清理天数为 0 不予清理待办。");
			return;
		}
		jobContext.logMessage("开始清理 " + config.getDay() + " 天以前的待办。");

		// The cutoff is now minus the configured days. With 30 days, anything created strictly
		// before that point 30 days back qualifies.
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.DAY_OF_YEAR, -config.getDay());
		Date endDay = calendar.getTime();

		HQLInfo info = new HQLInfo();
		info.setWhereBlock("sysNotifyTodo.fdCreateTime <:fdCreateTime");
		info.setParameter("fdCreateTime", endDay);
		List<SysNotifyTodo> notifys = (List<SysNotifyTodo>) sysNotifyTodoService
				.findList(info);
		// Sized to the match count, since at most every match is selected.
		List<SysNotifyTodo> deleteList = new ArrayList<SysNotifyTodo>(notifys
				.size());
		jobContext.logMessage("总共找到 " + notifys.size() + " 条");
		for (SysNotifyTodo todo : notifys) {
			validateNeedToRemove(config.getType(), todo, deleteList);
		}

		removeTodo(deleteList, jobContext);
		jobContext.logMessage("结束清理待办！");
	}

	private void validateNeedToRemove(int type, SysNotifyTodo todo,
			List<SysNotifyTodo> deleteList) {
		if (type != 1) {
			if (todo.getHbmTodoTargets() == null
					|| todo.getHbmTodoTargets().isEmpty()) {
				deleteList.add(todo);
			}
		} else if (type == 1) {
			deleteList.add(todo);
		}
	}

	private void removeTodo(List<SysNotifyTodo> notifys,
			SysQuartzJobContext jobContext) {
		jobContext.logMessage("需要删除 " + notifys.size() + " 条");
		for (SysNotifyTodo todo : notifys) {
			try {
				sysNotifyTodoService.remove(todo);
			} catch (Exception e) {
				StringBuilder logMsg = new StringBuilder();
				logMsg.append("删除待办错误：");
				logMsg.append("fdId='" + todo.getFdId() + "'");
				logMsg.append(" subject='" + todo.getFdSubject());
				jobContext.logError(logMsg.toString(), e);
			}
		}
	}

}
