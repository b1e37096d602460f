/*
 * Schedules a timed reminder to the process creator for manual nodes that have TranNotifyDraft
 * delay values set, and logs the reminder when it is handled. supports() accepts an event only for
 * a ManualNodeDefinition whose event source fits its process type and whose delay values are not
 * all zero or less. scheduleQuartzJob() counts the fire time over working hours and passes it to
 * the inherited doScheduleQuartzJob(). handleEvent() runs the inherited handling first, then
 * writes an operation log and an operator log tied to it. getNotifyMessageKey() and
 * getNotifyTargets() supply the base class with the message key and a single recipient, the
 * creator.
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

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 定时通知流程起草人
 * 
 */
public class TranNotifyDraftListener extends AbstractNotifyListener implements HandlerQuartzListener {

	@Override
    public void scheduleQuartzJob(EventExecutionContext execution) {
		// The cast is sound only because supports() lets through nothing but ManualNodeDefinition;
		// calling this for any other node type throws ClassCastException.
		ManualNodeDefinition nodeDefinition = (ManualNodeDefinition) execution.getNodeDefinition();
		// The end time is counted forward from now through working hours only, for the element
		// from getElementForWorkingHours, using the three configured TranNotifyDraft values.
		// supports() has already ruled out the case where all three are zero or less.
		Date date = execution.getServiceManager().getLbpmTimeCountService().getEndTimeForWorkingHours(getElementForWorkingHours(execution),new Date(), nodeDefinition.getTranNotifyDraft(),
				nodeDefinition.getHourOfTranNotifyDraft(), nodeDefinition.getMinuteOfTranNotifyDraft());
		doScheduleQuartzJob(execution, date);
	}

	@Override
    public void handleEvent(EventExecutionContext execution, String oldAssigneeTasks)
            throws Exception {
        // The inherited handling runs before any logging, so if it throws, neither log entry is
        // written.
        super.handleEvent(execution, oldAssigneeTasks);

        ILbpmProcessOverTimeOperationLogService processOverTimeOperationLogService = (ILbpmProcessOverTimeOperationLogService) SpringBeanUtil
                .getBean("lbpmProcessOverTimeOperationLogService");
        // Creates the operation log entry with type code 2, tagged with this listener's bean name;
        // the record it returns is needed by the operator log below.
        LbpmProcessOverTimeOperationLog fdProcessOperatingLog = processOverTimeOperationLogService
                .addOperationLog(execution,
                        2,
                        "lbpmTranNotifyDraftListener");
        
        ILbpmProcessOverTimeOperatorLogService processOverTimeOperatorLogService = (ILbpmProcessOverTimeOperatorLogService) SpringBeanUtil
                .getBean("lbpmProcessOverTimeOperatorLogService");

        // Must follow addOperationLog, because the operator entries are attached to the operation
        // log record created above.
        processOverTimeOperatorLogService.addOperatorLog(execution, fdProcessOperatingLog);
    }

	@Override
    protected LbpmQuartzContext createContext(EventExecutionContext execution) {
		// The job context carries the localized job name from the resource bundle and the current
		// execution; the second argument is passed as null.
		return new LbpmQuartzContext(ResourceUtil.getString("sys-lbpmservice:lbpm.quartz.tranNotifyDraft"), null,execution);
	}

	@Override
    public boolean supports(ObservableElement observableElement, EventExecutionContext values) {
		NodeDefinition def = values.getNodeDefinition();
		if (def instanceof ManualNodeDefinition) {
			ManualNodeDefinition nodeDefinition = (ManualNodeDefinition) def;
			// Rejects events from the wrong instance kind, so one node only schedules along the
			// path its process type allows.
			if (checkEventSource(values.getEventSource(), nodeDefinition)) {
				// One positive value is enough. For example, values 0, 0 and 30 schedule a job,
				// while 0, 0 and 0 (or negatives) return false.
				if (nodeDefinition.getTranNotifyDraft() > 0
						|| nodeDefinition.getHourOfTranNotifyDraft() > 0
						|| nodeDefinition.getMinuteOfTranNotifyDraft() > 0) {
					return true;
				}
			}
		}
		return false;
	}

    /**
     * A null event source fails both instanceof tests and yields false.
     */
    private boolean checkEventSource(TaskInstance taskInstance, ManualNodeDefinition nodeDefinition) {
        //处理类型为0时eventSource必须是WorkitemInstance
        if (nodeDefinition.getProcessType() == 0) {
            return taskInstance instanceof WorkitemInstance;
        }
        //其他处理类型下eventSource必须是NodeInstance
        return taskInstance instanceof NodeInstance;
    }

    @Override
    protected NotifyMessageKey getNotifyMessageKey(EventExecutionContext values) {
		// The resource key selects the message text sent to the drafter.
		return new NotifyMessageKey("sys-lbpmservice:lbpmProcess.system.stop.notify.tran.drafter");
	}

	@Override
    protected List<SysOrgElement> getNotifyTargets(EventExecutionContext values) {
		// A new list is built on every call, holding exactly one entry: the process instance's
		// creator.
		List<SysOrgElement> targets = new ArrayList<SysOrgElement>();
		targets.add(values.getProcessInstance().getFdCreator());
		return targets;
	}
}
