/*
 * Schedules a timed reminder to the process definition's admins for manual nodes that have
 * TranNotifyPrivate delay values set, and logs the reminder when it is handled. supports() gates
 * on node type, on an event source that fits the process type, and on at least one positive delay
 * value. scheduleQuartzJob() counts the fire time over working hours and passes it to the
 * inherited doScheduleQuartzJob(). handleEvent() runs the inherited handling, then writes an
 * operation log and an operator log linked to it. The message key and target list come from the
 * two overrides at the end.
 */
package com.selnotix.kmss.sys.lbpmservice.quartz;

import com.selnotix.kmss.sys.lbpm.engine.builder.ManualNodeDefinition;
import com.selnotix.kmss.sys.lbpm.engine.builder.NodeDefinition;
import com.selnotix.kmss.sys.lbpm.engine.builder.NodeInstance;
import com.selnotix.kmss.sys.lbpm.engine.builder.TaskInstance;
import com.selnotix.kmss.sys.lbpm.engine.builder.WorkitemInstance;
import com.selnotix.kmss.sys.lbpm.engine.integrate.notify.NotifyMessageKey;
import com.selnotix.kmss.sys.lbpm.engine.integrate.quartz.LbpmQuartzContext;
import com.selnotix.kmss.sys.lbpm.engine.manager.event.EventExecutionContext;
import com.selnotix.kmss.sys.lbpm.pvm.builder.ObservableElement;
import com.selnotix.kmss.sys.lbpmservice.support.model.LbpmProcessOverTimeOperationLog;
import com.selnotix.kmss.sys.lbpmservice.support.service.ILbpmProcessOverTimeOperationLogService;
import com.selnotix.kmss.sys.lbpmservice.support.service.ILbpmProcessOverTimeOperatorLogService;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.SpringBeanUtil;

import java.util.Date;
import java.util.List;

public class TranNotifyPrivateListener extends AbstractNotifyListener implements
        HandlerQuartzListener {

	@Override
    public void scheduleQuartzJob(EventExecutionContext execution) {
		// The cast depends on supports() having admitted only a ManualNodeDefinition; any other
		// type throws ClassCastException.
		ManualNodeDefinition nodeDefinition = (ManualNodeDefinition) execution.getNodeDefinition();
		// The fire time is now plus the three TranNotifyPrivate values, counted in working hours
		// for the element that getElementForWorkingHours returns.
		Date date = execution.getServiceManager().getLbpmTimeCountService().getEndTimeForWorkingHours(getElementForWorkingHours(execution), new Date(), nodeDefinition.getTranNotifyPrivate(),
				nodeDefinition.getHourOfTranNotifyPrivate(), nodeDefinition.getMinuteOfTranNotifyPrivate());
		doScheduleQuartzJob(execution, date);
	}

	@Override
    public void handleEvent(EventExecutionContext execution, String oldAssigneeTasks)
            throws Exception {
        // Base handling comes first, so an exception there skips both log writes.
        super.handleEvent(execution, oldAssigneeTasks);

        ILbpmProcessOverTimeOperationLogService processOverTimeOperationLogService = (ILbpmProcessOverTimeOperationLogService) SpringBeanUtil
                .getBean("lbpmProcessOverTimeOperationLogService");
        // Writes an operation log with type code 2 and this listener's bean name; the returned
        // record links the operator entries written next.
        LbpmProcessOverTimeOperationLog fdProcessOperatingLog = processOverTimeOperationLogService
                .addOperationLog(execution,
                        2,
                        "lbpmTranNotifyPrivateListener");

        ILbpmProcessOverTimeOperatorLogService processOverTimeOperatorLogService = (ILbpmProcessOverTimeOperatorLogService) SpringBeanUtil
                .getBean("lbpmProcessOverTimeOperatorLogService");

        // Depends on the operation log created above, so these two calls cannot be swapped.
        processOverTimeOperatorLogService.addOperatorLog(execution, fdProcessOperatingLog);
    }

	@Override
    protected LbpmQuartzContext createContext(EventExecutionContext execution) {
		// The context holds the localized job name and the execution, with null for the middle
		// argument.
		return new LbpmQuartzContext(ResourceUtil.getString("sys-lbpmservice:lbpm.quartz.tranNotifyPrivate"),null,execution);
	}

	@Override
    public boolean supports(ObservableElement observableElement, EventExecutionContext values) {
		NodeDefinition def = values.getNodeDefinition();
		if (def instanceof ManualNodeDefinition) {
			ManualNodeDefinition nodeDefinition = (ManualNodeDefinition) def;
			if (checkEventSource(values.getEventSource(), nodeDefinition)) {
				// Any one positive value qualifies. For example, 0, 2 and 0 schedules a job, but
				// all zeros return false.
				if (nodeDefinition.getTranNotifyPrivate() > 0
						|| nodeDefinition.getHourOfTranNotifyPrivate() > 0
						|| nodeDefinition.getMinuteOfTranNotifyPrivate() > 0) {
					return true;
				}
			}
		}
		return false;
	}

    /**
     * Process type 0 accepts only workitem events and every other type accepts only node events;
     * null matches neither.
     */
    private boolean checkEventSource(TaskInstance eventSource, ManualNodeDefinition nodeDefinition) {
        //处理类型为0时eventSource必须是WorkitemInstance
        if (nodeDefinition.getProcessType() == 0) {
            return eventSource instanceof WorkitemInstance;
        }
        //其他处理类型下eventSource必须是NodeInstance
        return eventSource instanceof NodeInstance;
    }

    @Override
    protected NotifyMessageKey getNotifyMessageKey(EventExecutionContext values) {
		// The resource key selects the privileger notice text.
		return new NotifyMessageKey("sys-lbpmservice:lbpmProcess.system.stop.notify.tran.privileger");
	}

	@Override
    protected List<SysOrgElement> getNotifyTargets(EventExecutionContext values) {
		// Recipients are the admins list exactly as the process definition returns it.
		return values.getProcessDefinition().getAdmins();
	}
}
