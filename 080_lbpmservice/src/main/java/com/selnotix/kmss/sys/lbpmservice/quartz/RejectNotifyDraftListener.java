/*
 * Schedules a timed notice to the process creator after a rejection, and supplies the inherited
 * notify logic with its message key and recipients. The listener applies only when the event comes
 * from a manual node instance and the expected main model status is "11". Scheduling reads three
 * process-instance parameters for days, hours and minutes. It turns them into a working-hours end
 * time and hands that date to doScheduleQuartzJob.
 */
package com.selnotix.kmss.sys.lbpmservice.quartz;

import com.selnotix.kmss.sys.lbpm.engine.builder.ManualNodeDefinition;
import com.selnotix.kmss.sys.lbpm.engine.builder.NodeDefinition;
import com.selnotix.kmss.sys.lbpm.engine.builder.NodeInstance;
import com.selnotix.kmss.sys.lbpm.engine.integrate.notify.NotifyMessageKey;
import com.selnotix.kmss.sys.lbpm.engine.integrate.quartz.LbpmQuartzContext;
import com.selnotix.kmss.sys.lbpm.engine.manager.event.EventExecutionContext;
import com.selnotix.kmss.sys.lbpm.pvm.builder.ObservableElement;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 退回后通知提交人
 * 
 */
public class RejectNotifyDraftListener extends AbstractNotifyListener
		implements HandlerQuartzListener {
	@Override
	public void scheduleQuartzJob(EventExecutionContext execution) {
		// A parameter that is missing or empty counts as 0, so any of the three can be left unset.
		int rejectNotifyDraftDay = getRefuseParameter("rejectNotifyDraftDay",
				execution);
		int hourOfRejectNotifyDraft = getRefuseParameter(
				"hourOfRejectNotifyDraft", execution);
		int minuteOfNotifyDrafter = getRefuseParameter("minuteOfNotifyDrafter",
				execution);
		// When all three offsets are zero or negative, no job is scheduled. For example, 0 days, 2
		// hours and 0 minutes passes, and the job runs at the end time the time-count service
		// gives for two hours after now.
		if (rejectNotifyDraftDay > 0 || hourOfRejectNotifyDraft > 0
				|| minuteOfNotifyDrafter > 0) {
			Date date = execution.getServiceManager()
					.getLbpmTimeCountService()
					.getEndTimeForWorkingHours(execution.getProcessInstance()
							.getFdIdentity(), new Date(), rejectNotifyDraftDay,
							hourOfRejectNotifyDraft, minuteOfNotifyDrafter);
			doScheduleQuartzJob(execution, date);
		}

	}

	private int getRefuseParameter(String parameterName,
			EventExecutionContext execution) {
		String parameterValue = execution.getProcessParameters()
				.getInstanceParamValue(execution.getProcessInstance(),
						parameterName);
		// A non-empty value that is not a whole number makes Integer.parseInt throw
		// NumberFormatException out of scheduleQuartzJob.
		return StringUtil.isNotNull(parameterValue) ? Integer.parseInt(parameterValue)
				: 0;
	}

	// 任务名称
	@Override
	protected LbpmQuartzContext createContext(EventExecutionContext execution) {
		return new LbpmQuartzContext(ResourceUtil
				.getString("sys-lbpmservice:lbpm.quartz.rejectNotifyDraft"),
				null, execution);
	}

	@Override
	public boolean supports(ObservableElement element,
			EventExecutionContext context) {
		if (context.getEventSource() instanceof NodeInstance) {
			NodeDefinition nodeDefinition = context
					.getNodeDefinition();
			if (nodeDefinition instanceof ManualNodeDefinition) {
				// The string literal comes first, so a null expected status gives false rather
				// than an exception.
				return "11".equals(context.getExecuteParameters()
						.getExpectMainModelStatus());
			}
		}
		return false;
	}

	/**
	 * 通知信息
	 */
	@Override
	protected NotifyMessageKey getNotifyMessageKey(
			EventExecutionContext context) {
		return new NotifyMessageKey(
				"sys-lbpmservice:lbpmProcess.system.stop.notify.reject.drafter");
	}

	/**
	 * 通知对象
	 */
	@Override
	protected List<SysOrgElement> getNotifyTargets(
			EventExecutionContext context) {
		// The recipient list holds exactly one entry, the process creator.
		List<SysOrgElement> targets = new ArrayList<SysOrgElement>();
		targets.add(context.getProcessInstance().getFdCreator());
		return targets;
	}

}
