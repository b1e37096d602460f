/*
 * Schedules and runs the deadline job for a manual node at the workitem level, for nodes whose
 * pass rule is 1. supports accepts workitem events that have a positive day, hour or minute limit.
 * scheduleQuartzJob counts that limit in the workitem expecter's working hours and queues the job
 * one second after the end. When the job fires, handleEvent re-checks that node, process and
 * workitem are all still active, then writes an operation log and an operator log tied to it.
 */
package com.selnotix.kmss.sys.lbpmservice.quartz;

import com.selnotix.kmss.sys.lbpm.engine.builder.ManualNodeDefinition;
import com.selnotix.kmss.sys.lbpm.engine.builder.NodeDefinition;
import com.selnotix.kmss.sys.lbpm.engine.builder.WorkitemInstance;
import com.selnotix.kmss.sys.lbpm.engine.integrate.quartz.LbpmQuartzContext;
import com.selnotix.kmss.sys.lbpm.engine.manager.event.EventExecutionContext;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmNode;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmProcess;
import com.selnotix.kmss.sys.lbpm.pvm.builder.ObservableElement;
import com.selnotix.kmss.sys.lbpmservice.support.model.LbpmProcessLimitTimeOperationLog;
import com.selnotix.kmss.sys.lbpmservice.support.service.ILbpmProcessLimitTimeOperationLogService;
import com.selnotix.kmss.sys.lbpmservice.support.service.ILbpmProcessLimitTimeOperatorLogService;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.SpringBeanUtil;

import java.util.Calendar;
import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 节点限时处理流程转向
 */
public class DayOfLimitTranListener extends AbstractQuartzListener implements HandlerQuartzListener {

	private static final Logger logger = LoggerFactory.getLogger(DayOfLimitTranListener.class);

	/**
	 * The returned operation log is passed into addOperatorLog, so the operation log must be
	 * written first. The parameter argument is unused.
	 */
	public void handleEvent(EventExecutionContext execution, String parameter) throws Exception {
		if (!checkStatus(execution)) {
			return;
		}

		ILbpmProcessLimitTimeOperationLogService processLimitTimeOperationLogService = (ILbpmProcessLimitTimeOperationLogService) SpringBeanUtil
				.getBean("lbpmProcessLimitTimeOperationLogService");
		// 保存流程驱动自动处理记录
		LbpmProcessLimitTimeOperationLog fdProcessOperatingLog = processLimitTimeOperationLogService
				.addOperationLog(execution);
		// 保存流程驱动自动处理人员记录
		ILbpmProcessLimitTimeOperatorLogService processLimitTimeOperatorLogService = (ILbpmProcessLimitTimeOperatorLogService) SpringBeanUtil
				.getBean("lbpmProcessLimitTimeOperatorLogService");
		processLimitTimeOperatorLogService.addOperatorLog(execution, fdProcessOperatingLog);
		
	}

	/**
	 * Uses the same node and process checks as the node-level limit, plus the workitem's own
	 * status. Each must equal "20", and the first mismatch logs a warning and returns false.
	 */
	private boolean checkStatus(EventExecutionContext execution) {
		LbpmNode node = execution.getNodeInstance();
		if (!"20".equals(node.getFdStatus())) {
			if (logger.isWarnEnabled()) {
				logger.warn("流程任务：" + node.getFdId() + "没有激活，不进行限时操作");
			}
			return false;
		}
		LbpmProcess process = execution.getProcessInstance();
		if (!"20".equals(process.getFdStatus())) {
			if (logger.isWarnEnabled()) {
				logger.warn("流程实例：" + process.getFdId() + "没有激活，不进行限时操作");
			}
			return false;
		}
		if (!"20".equals(execution.getWorkitem().getFdStatus())) {
			if (logger.isWarnEnabled()) {
				logger.warn("工作项：" + execution.getWorkitem().getFdId() + "没有激活，不进行限时操作");
			}
			return false;
		}
		return true;
	}

	@Override
	public void scheduleQuartzJob(EventExecutionContext execution) {
		ManualNodeDefinition manualNodeDefinition = (ManualNodeDefinition) execution.getNodeDefinition();
		// Working-hour counting starts now and uses the workitem's expecter, so the deadline is
		// measured against that person's working hours. No formula rule is consulted here.
		SysOrgElement expecter = execution.getWorkitem().getFdExpecter();
		Date date = execution.getServiceManager().getLbpmTimeCountService().getEndTimeForWorkingHours(expecter,
				new Date(), manualNodeDefinition.getDayOfLimit(), manualNodeDefinition.getHourOfLimit(),
				manualNodeDefinition.getMinuteOfLimit());
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		// One second is added to the computed end, e.g. 09:30:00 becomes 09:30:01.
		calendar.add(Calendar.SECOND, 1);
		doScheduleQuartzJob(execution, calendar);
	}
	
	

	@Override
	public boolean supports(ObservableElement element, EventExecutionContext execution) {
		// Only workitem events qualify, and only with pass rule 1. For example, pass rule 1 with a
		// 2-day limit is accepted, while pass rule 0 or all-zero limits return false.
		if (execution.getEventSource() instanceof WorkitemInstance) {
			NodeDefinition definition = execution.getNodeDefinition();
			if (definition instanceof ManualNodeDefinition) {
				ManualNodeDefinition manualNodeDefinition = (ManualNodeDefinition) definition;
				if (manualNodeDefinition.getDayOfPassRule() == 1
						&& (manualNodeDefinition.getDayOfLimit() > 0 || manualNodeDefinition.getHourOfLimit() > 0
								|| manualNodeDefinition.getMinuteOfLimit() > 0)) {
					return true;
				}
			}
		}
		return false;
	}

	@Override
	protected LbpmQuartzContext createContext(EventExecutionContext execution) {
		// Resolves a separate resource key for this job's localized subject, and the second
		// context argument stays null.
		String subject = "sys-lbpmservice:lbpm.quartz.dayOfLimitTran";
		return new LbpmQuartzContext(ResourceUtil.getString(subject), null, execution);
	}

}
