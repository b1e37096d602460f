/*
 * Schedules and runs the deadline job for a manual node when the node itself is entered, for nodes
 * whose pass rule is 0. supports decides whether a node event qualifies. scheduleQuartzJob takes
 * the due time either from a limit formula or from the day, hour and minute limit counted in
 * working hours, and queues the job one second after it. When the job fires, handleEvent re-checks
 * that node and process are still active, then writes an operation log and an operator log tied to
 * it; createContext supplies the job's localized subject.
 */
package com.selnotix.kmss.sys.lbpmservice.quartz;

import com.selnotix.kmss.sys.lbpm.engine.builder.ManualNodeDefinition;
import com.selnotix.kmss.sys.lbpm.engine.builder.NodeDefinition;
import com.selnotix.kmss.sys.lbpm.engine.builder.NodeInstance;
import com.selnotix.kmss.sys.lbpm.engine.integrate.quartz.LbpmQuartzContext;
import com.selnotix.kmss.sys.lbpm.engine.manager.event.EventExecutionContext;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmNode;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmProcess;
import com.selnotix.kmss.sys.lbpm.pvm.builder.ObservableElement;
import com.selnotix.kmss.sys.lbpmservice.support.model.LbpmProcessLimitTimeOperationLog;
import com.selnotix.kmss.sys.lbpmservice.support.service.ILbpmProcessLimitTimeOperationLogService;
import com.selnotix.kmss.sys.lbpmservice.support.service.ILbpmProcessLimitTimeOperatorLogService;
import com.selnotix.kmss.sys.lbpmservice.util.RuleLimitDateUtil;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.SpringBeanUtil;

import java.util.Calendar;
import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 节点限时处理
 */
public class DayOfLimitListener extends AbstractQuartzListener implements HandlerQuartzListener {

	private static final Logger logger = LoggerFactory.getLogger(DayOfLimitListener.class);

	/**
	 * Runs when the scheduled job fires, and the parameter argument is not read. The operator log
	 * is built from the operation log returned by the first service, so the two writes must keep
	 * this order.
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
	 * Stops a job that fires after the node or process has moved on. Only status "20" on both
	 * passes. Any other value, null included, is logged as not active and returns false without
	 * throwing, because the constant is on the left of equals.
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
		return true;
	}

	@Override
	public void scheduleQuartzJob(EventExecutionContext execution) {
		// The cast relies on supports having already accepted the definition as a
		// ManualNodeDefinition. The branch test below repeats the formula condition from supports
		// (time type 1, formula set, pass rule 0), so the two must change together.
		ManualNodeDefinition manualNodeDefinition = (ManualNodeDefinition) execution.getNodeDefinition();
		// 是否开启特殊规则
		if (manualNodeDefinition.getRuleTimeType() == 1
				&& !"".equals(manualNodeDefinition.getLimitFormulaDefinition())
				&& manualNodeDefinition.getDayOfPassRule() == 0) {
			// In the formula case the end time comes from evaluating the limit formula against
			// this execution, not from working hours.
			Date endTime = RuleLimitDateUtil.getRuleDate(execution,
					manualNodeDefinition.getLimitFormulaDefinition());
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(endTime);
			// The job is set one second past the computed end, e.g. an end of 17:00:00 fires at
			// 17:00:01.
			calendar.add(Calendar.SECOND, 1);
			doScheduleQuartzJob(execution, calendar);
		} else {
			// Otherwise the end is counted in working hours from now, adding the configured days,
			// hours and minutes. The person passed in is the process instance's fdIdentity, not a
			// workitem handler.
			SysOrgElement expecter = execution.getProcessInstance().getFdIdentity();
			Date date = execution.getServiceManager().getLbpmTimeCountService().getEndTimeForWorkingHours(expecter,
					new Date(), manualNodeDefinition.getDayOfLimit(), manualNodeDefinition.getHourOfLimit(),
					manualNodeDefinition.getMinuteOfLimit());
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(date);
			calendar.add(Calendar.SECOND, 1);
			doScheduleQuartzJob(execution, calendar);
		}
	}

	@Override
	public boolean supports(ObservableElement element, EventExecutionContext execution) {
		// Only events whose source is a NodeInstance can qualify.
		if (execution.getEventSource() instanceof NodeInstance) {
			NodeDefinition definition = execution.getNodeDefinition();
			if (definition instanceof ManualNodeDefinition) {
				ManualNodeDefinition manualNodeDefinition = (ManualNodeDefinition) definition;
				// 是否开启特殊规则
				if (manualNodeDefinition.getRuleTimeType() == 1
						&& !"".equals(manualNodeDefinition.getLimitFormulaDefinition())
						&& manualNodeDefinition.getDayOfPassRule() == 0) {
					// In the formula case the job is accepted only when the formula yields a date
					// that is not yet past. A null or earlier date falls through to return false.
					Date endTime = RuleLimitDateUtil.getRuleDate(execution,
							manualNodeDefinition.getLimitFormulaDefinition());
					if (endTime != null && endTime.getTime() >= new Date().getTime()) {
						return true;
					}
				} else if (manualNodeDefinition.getDayOfPassRule() == 0
						&& (manualNodeDefinition.getDayOfLimit() > 0 || manualNodeDefinition.getHourOfLimit() > 0
						|| manualNodeDefinition.getMinuteOfLimit() > 0)) {
					// Without a formula, the node qualifies when the pass rule is 0 and at least
					// one of the day, hour or minute limits is positive. For example, 0 days, 0
					// hours and 30 minutes qualifies, while all zeros does not.
					return true;
				}
			}
		}
		return false;
	}

	@Override
	protected LbpmQuartzContext createContext(EventExecutionContext execution) {
		// The subject is a resource key resolved to localized text for the job's context, and the
		// second constructor argument is left null.
		String subject = "sys-lbpmservice:lbpm.quartz.dayOfLimit";
		return new LbpmQuartzContext(ResourceUtil.getString(subject), null, execution);
	}

}
