/*
 * Sends timed reminders to the current handlers of a workitem on a manual node once its configured
 * notify delay elapses, with optional repeats. supports accepts workitem events whose day, hour or
 * minute notify delay is positive. scheduleQuartzJob counts that delay in the expecter's working
 * hours and attaches a repeat plan when repeating is enabled. When the job fires, handleEvent
 * builds a pressing notice for the active handlers found in the expecter log, puts the drafter's
 * name into the message and sends it. It then writes an overtime operation log and an operator log
 * linked to it.
 */
package com.selnotix.kmss.sys.lbpmservice.quartz;

import com.selnotix.kmss.sys.lbpm.engine.builder.ManualNodeDefinition;
import com.selnotix.kmss.sys.lbpm.engine.builder.NodeDefinition;
import com.selnotix.kmss.sys.lbpm.engine.builder.WorkitemInstance;
import com.selnotix.kmss.sys.lbpm.engine.integrate.notify.NotifyContext;
import com.selnotix.kmss.sys.lbpm.engine.integrate.notify.NotifyMessageKey;
import com.selnotix.kmss.sys.lbpm.engine.integrate.notify.NotifyTextHolder;
import com.selnotix.kmss.sys.lbpm.engine.integrate.quartz.LbpmQuartzContext;
import com.selnotix.kmss.sys.lbpm.engine.integrate.quartz.RepeatHolder;
import com.selnotix.kmss.sys.lbpm.engine.manager.event.EventExecutionContext;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmBaseInfo;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmExpecterLog;
import com.selnotix.kmss.sys.lbpm.pvm.builder.ObservableElement;
import com.selnotix.kmss.sys.lbpmservice.support.model.LbpmProcessOverTimeOperationLog;
import com.selnotix.kmss.sys.lbpmservice.support.service.ILbpmProcessOverTimeOperationLogService;
import com.selnotix.kmss.sys.lbpmservice.support.service.ILbpmProcessOverTimeOperatorLogService;
import com.selnotix.kmss.sys.lbpmservice.support.util.LbpmLangUtil;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.SpringBeanUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.util.CollectionUtils;

public class DayOfNotifyListener extends AbstractNotifyListener implements HandlerQuartzListener {

	@Override
	public void scheduleQuartzJob(EventExecutionContext execution) {
		ManualNodeDefinition manualNodeDefinition = (ManualNodeDefinition) execution.getNodeDefinition();
		// The first reminder time is counted from now within the workitem expecter's working
		// hours. Unlike the limit listeners, no extra second is added before scheduling.
		Date date = execution.getServiceManager().getLbpmTimeCountService().getEndTimeForWorkingHours(
				execution.getWorkitem().getFdExpecter(),
				new Date(),
				manualNodeDefinition.getDayOfNotify(),
				manualNodeDefinition.getHourOfNotify(),
				manualNodeDefinition.getMinuteOfNotify());
		RepeatHolder repeatHolder = null;
		// When repeating is off, null is passed as the repeat plan.
		if (manualNodeDefinition.isRepeatDayOfNotify()) {
			repeatHolder = new RepeatHolder();
			repeatHolder.setFdRepeat(true);
			// The stored repeat count is the configured count plus one, e.g. 3 configured gives 4.
			// The spacing comes from the separate interval day, hour and minute values.
			repeatHolder.setFdRepeatTimes(manualNodeDefinition.getRepeatTimesDayOfNotify() + 1);
			repeatHolder.setFdIntervalDay(manualNodeDefinition.getIntervalDayOfNotify());
			repeatHolder.setFdIntervalHour(manualNodeDefinition.getIntervalHourOfNotify());
			repeatHolder.setFdIntervalMinute(manualNodeDefinition.getIntervalMinuteOfNotify());
		}

		doScheduleQuartzJob(execution, date, repeatHolder);
	}

	@Override
	protected LbpmQuartzContext createContext(EventExecutionContext execution) {
		return new LbpmQuartzContext(ResourceUtil.getString("sys-lbpmservice:lbpm.quartz.dayOfNotify"), null,execution);
	}

	@Override
	public boolean supports(ObservableElement element, EventExecutionContext execution) {
		// Workitem events qualify when any of the notify day, hour or minute values is positive.
		// For example, 0 days and 4 hours passes, while all zeros returns false. The pass rule is
		// not consulted, unlike the limit listeners.
		if (execution.getEventSource() instanceof WorkitemInstance) {
			NodeDefinition definition = execution.getNodeDefinition();
			if (definition instanceof ManualNodeDefinition) {
				ManualNodeDefinition manualNodeDefinition = (ManualNodeDefinition) definition;
				if (manualNodeDefinition.getDayOfNotify() > 0
						|| manualNodeDefinition.getHourOfNotify() > 0
						|| manualNodeDefinition.getMinuteOfNotify() > 0) {
					return true;
				}
			}
		}
		return false;
	}

	@Override
	public void handleEvent(EventExecutionContext execution, String parameter) throws Exception {
		// checkStatus is inherited. When it fails, nothing is sent and nothing is logged.
		if (!checkStatus(execution)) {
			return;
		}
		String notifyType = new LbpmBaseInfo().getSystemNotifyType();
		// 发送通知
		NotifyContext notifyContext = new NotifyContext(
				execution.getMainModel(),
				getNotifyTargets(execution),
				notifyType,
				1,
				execution.getEventSource(),
				execution.getNotifyLevel());
		// The message key and targets come from the overrides below. Press mode and the admin
		// sender are set on the context before it is sent.
		notifyContext.setNotifyMessageKey(getNotifyMessageKey(execution));
		notifyContext.setDocCreator(execution.getServiceManager().getOrgParseService().getAdminPerson());
		notifyContext.setPress(true);
		send(execution, notifyContext);

		// 保存流程驱动自动处理记录
		ILbpmProcessOverTimeOperationLogService processOverTimeOperationLogService = (ILbpmProcessOverTimeOperationLogService) SpringBeanUtil
				.getBean("lbpmProcessOverTimeOperationLogService");
		// Logging happens only after the send, and the record is tagged with the value 2 and this
		// listener's id. The returned record links the operator log written next.
		LbpmProcessOverTimeOperationLog fdProcessOperatingLog = processOverTimeOperationLogService.addOperationLog(execution,2, "lbpmDayOfNotifyListener");
		// 保存流程驱动自动处理人员记录
		ILbpmProcessOverTimeOperatorLogService processOverTimeOperatorLogService = (ILbpmProcessOverTimeOperatorLogService) SpringBeanUtil
				.getBean("lbpmProcessOverTimeOperatorLogService");
		processOverTimeOperatorLogService.addOperatorLog(execution, fdProcessOperatingLog);
	}

	@Override
	protected NotifyMessageKey getNotifyMessageKey(EventExecutionContext execution) {
		// 发起人
		SysOrgElement drafter = execution.getProcessInstance().getFdCreator();
		// The drafter placeholder carries the creator's name, a language JSON array built from the
		// creator, and an $org.fdName$ template bound to the creator object.
		NotifyMessageKey notifyMessageKey = new NotifyMessageKey("sys-lbpmservice:lbpmProcess.system.stop.notify.handler");
		notifyMessageKey.addReplaceParameter("drafter", new NotifyTextHolder(drafter.getFdName(),
				LbpmLangUtil.getOrgNameLangJsonArray(drafter), "$org.fdName$", new Object[] { drafter }));
		return notifyMessageKey;
	}

	@Override
	protected List<SysOrgElement> getNotifyTargets(EventExecutionContext execution) {
		List<SysOrgElement> targets = new ArrayList<SysOrgElement>();
		Map<String, Object> parameters = new HashMap<String, Object>(3);
		parameters.put("processId",execution.getProcessInstance().getFdId());
		parameters.put("taskId",execution.getWorkitem().getFdId());
		parameters.put("taskType",execution.getWorkitem().getFdActivityType());
		// Handlers come from the named query LbpmExpecterLog.findByTaskInstance, matched on
		// process id, workitem id and the workitem's activity type.
		List<LbpmExpecterLog> expecterLogs = execution.getAccessManager().find("LbpmExpecterLog.findByTaskInstance",parameters);
		if (!CollectionUtils.isEmpty(expecterLogs)) {
			for (LbpmExpecterLog expecterLog : expecterLogs) {
				// A null active flag counts as active, so only entries explicitly marked false are
				// skipped. An empty or null query result leaves the target list empty rather than
				// null.
				if(expecterLog.getFdIsActive() == null || expecterLog.getFdIsActive()){
					targets.add(expecterLog.getFdHandler());
				}
			}
		} 
		return targets;
	}
	
}
