/*
 * When its scheduled job fires for a subprocess, has the system abandon that subprocess and notify
 * the people involved. handleEvent skips top-level processes and subprocesses whose status is "30"
 * or "00". It then runs the systemAbandon operation through the injected ProcessExecuteService and
 * sends a notice, built from the event's notify type and level, to the creator and the current
 * node's active handlers. createContext names the scheduled job from a resource string and ties it
 * to the process instance.
 */
package com.selnotix.kmss.sys.lbpmservice.quartz;

import com.selnotix.kmss.sys.lbpm.engine.integrate.notify.NotifyContext;
import com.selnotix.kmss.sys.lbpm.engine.integrate.notify.NotifyMessageKey;
import com.selnotix.kmss.sys.lbpm.engine.integrate.quartz.LbpmQuartzContext;
import com.selnotix.kmss.sys.lbpm.engine.manager.event.EventExecutionContext;
import com.selnotix.kmss.sys.lbpm.engine.manager.operation.OperationParameters;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmExpecterLog;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmProcess;
import com.selnotix.kmss.sys.lbpm.engine.service.ExecuteParameters;
import com.selnotix.kmss.sys.lbpm.engine.service.ProcessExecuteService;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.util.ResourceUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.util.CollectionUtils;

/**
 *
 * 到期后由系统废弃子流程并通知相关人员
 *
 */
public class DayOfAbandonSubProcessListener extends AbstractQuartzListener{
	/**
	 * Injected by setter and must be set before handleEvent runs, since every event that passes
	 * the early checks calls it.
	 */
	private ProcessExecuteService processExecuteService;

	@Override
	public void handleEvent(EventExecutionContext execution,String parameter) throws Exception {
		if(execution.getProcessInstance().getFdParent() == null){
			return;
		}
		LbpmProcess subProcess = execution.getProcessInstance();
		if("30".equals(subProcess.getFdStatus()) || "00".equals(subProcess.getFdStatus())){
			return;
		}
		/**
		 * 由系统执行废弃子流程的操作
		 */
		ExecuteParameters exeParameters = new ExecuteParameters(subProcess.getFdModelName(),subProcess.getFdModelId());
		// Builds parameters for the subprocess's id with "systemAbandon" as the last argument and
		// the two middle arguments null. The abandon runs before the notice, so if systemExecute
		// throws, no notice is sent.
		OperationParameters operParameters = new OperationParameters(
				subProcess.getFdId(),
				"systemRecoveSubProcess",
				null, null,
				"systemAbandon");
		processExecuteService.systemExecute(operParameters,exeParameters);
		/**
		 * 通知发起者及当前节点的处理人
		 */
		NotifyContext notifyContext = new NotifyContext(execution.getMainModel(),
				getNotifyTargets(execution),
				execution.getNotifyType(),
				2,
				execution.getEventSource(),
				execution.getNotifyLevel());
		//通知的消息key
		notifyContext.setNotifyMessageKey(getNotifyMessageKey(execution));
		execution.getServiceManager().getNotifyService().send(notifyContext);
	}

	/**
	 * Starts with the process creator, then adds the handler of each active expecter log matching
	 * this process id and the node's fact node id. The list is not deduplicated, so a creator who
	 * is also an active handler appears twice; with no matching logs only the creator is returned.
	 */
	private List<SysOrgElement> getNotifyTargets(EventExecutionContext execution){
		List<SysOrgElement> targets = new ArrayList<SysOrgElement>();
		//发起者
		targets.add(execution.getProcessInstance().getFdCreator());
		Map<String, Object> params = new HashMap<String, Object>(3);
		//流程实例id
		params.put("fdProcessId", execution.getProcessInstance().getFdId());
		//节点id
		params.put("fdFactId", execution.getNodeInstance().getFdFactNodeId());
		//仅取有效的处理人记录
		params.put("fdIsActive",true);
		List<LbpmExpecterLog> expecterLogs = execution.getAccessManager().find("LbpmExpecterLog.findLogByNodeFactIdAndActive", params);
		if(!CollectionUtils.isEmpty(expecterLogs)){
			for(LbpmExpecterLog expecterLog : expecterLogs){
				targets.add(expecterLog.getFdHandler());
			}
			return targets;
		}
		return targets;
	}

	private NotifyMessageKey getNotifyMessageKey(
			EventExecutionContext execution) {
		return new NotifyMessageKey("sys-lbpmservice:lbpmProcess.system.stop.notify.expiredAbandonSubProcess");
	}

	@Override
	protected LbpmQuartzContext createContext(EventExecutionContext execution) {
		// The job name comes from a resource string, the second argument is null, and the job is
		// bound to the current process instance.
		return new LbpmQuartzContext(ResourceUtil.getString("sys-lbpmservice:lbpm.quartz.dayOfAbandonSubProcess"), null,execution.getProcessInstance());
	}

	public void setProcessExecuteService(
			ProcessExecuteService processExecuteService) {
		this.processExecuteService = processExecuteService;
	}


}
