/*
 * Creates and saves one overtime operation log for a manual node. addOperationLog copies the
 * node's identity, the operating type and the node's rule settings. It picks a day/hour/minute
 * limit by listener id. It then computes the timeout time from the creation time of a matching
 * quartz record, or keeps the current time if no record matches. addNotifyOperationLog builds a
 * notify log (operating type 2) from the process definition found by instance id. If the node is
 * not manual, it returns a new, unsaved log.
 */
package com.selnotix.kmss.sys.lbpmservice.support.service.spring;

import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.sys.lbpm.engine.builder.ManualNodeDefinition;
import com.selnotix.kmss.sys.lbpm.engine.builder.NodeDefinition;
import com.selnotix.kmss.sys.lbpm.engine.builder.ProcessInstance;
import com.selnotix.kmss.sys.lbpm.engine.builder.WorkitemInstance;
import com.selnotix.kmss.sys.lbpm.engine.manager.event.EventExecutionContext;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmNode;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmProcess;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmQuartz;
import com.selnotix.kmss.sys.lbpm.engine.service.ProcessDefinitionService;
import com.selnotix.kmss.sys.lbpmservice.support.model.LbpmProcessOverTimeOperationLog;
import com.selnotix.kmss.sys.lbpmservice.support.service.ILbpmProcessOverTimeOperationLogService;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.util.DateUtil;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.SpringBeanUtil;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LbpmProcessOverTimeOperationLogServiceImp extends BaseServiceImp implements  ILbpmProcessOverTimeOperationLogService {

	@Override
	public LbpmProcessOverTimeOperationLog addOperationLog(EventExecutionContext execution, int operatingType,String listenerId) throws Exception {
		// The default timeout time is now; it stays now when no quartz record matches below.
		Date endTime = Calendar.getInstance().getTime();
		LbpmProcessOverTimeOperationLog operationLog = new LbpmProcessOverTimeOperationLog();
		ProcessInstance process = execution.getProcessInstance();
		LbpmNode node = execution.getNodeInstance();
		// Precondition: the node definition must be a ManualNodeDefinition, or the cast throws
		// ClassCastException.
		ManualNodeDefinition nodeDef = (ManualNodeDefinition)execution.getNodeDefinition();
		operationLog.setFdNodeId(node.getFdId());
		operationLog.setFdProcess(execution.getProcessInstance());
		operationLog.setFdFactNodeId(node.getFdFactNodeId());
		operationLog.setFdFactNodeName(node.getFdFactNodeName());
		operationLog.setOperatingType(operatingType);

		// Only operating type 1 is marked as process; every other type gets 0.
		if(operatingType == 1){
			operationLog.setIsProcess(1);
		}else{
			operationLog.setIsProcess(0);
		}
		operationLog.setDayOfPassRuleType(nodeDef.getDayOfPassRule());
		operationLog.setDayOfPassType(nodeDef.getDayOfPassType());
		// A listener id matched by none of the branches leaves the limit at 0 days, 0 hours, 0
		// minutes.
		int day = 0,hour = 0,minute = 0;
		//以下监听器使用节点的处理时限设置
		if("lbpmDayOfPassListener".equals(listenerId) || "lbpmDayOfPassTranListener".equals(listenerId)
				|| "lbpmRollbackDraftNodeListener".equals(listenerId) || "lbpmRollbackPreviousNodeListener".equals(listenerId)){
			// These four listeners share the node's pass limit.
			day = nodeDef.getDayOfPass();
			hour = nodeDef.getHourOfPass();
			minute = nodeDef.getMinuteOfPass();
		}else if("lbpmDayOfCommissionListener".equals(listenerId)){
			day = nodeDef.getDayOfCommission();
			hour = nodeDef.getHourOfCommission();
			minute = nodeDef.getMinuteOfCommission();
		}else if("lbpmDayOfNotifyListener".equals(listenerId)){
			day = nodeDef.getDayOfNotify();
			hour = nodeDef.getHourOfNotify();
			minute = nodeDef.getMinuteOfNotify();
			// The notify-style listeners override the rule type set from the node definition above
			// with 1.
			operationLog.setDayOfPassRuleType(1);
		}else if("lbpmTranNotifyDraftListener".equals(listenerId)){
			day = nodeDef.getTranNotifyDraft();
			hour = nodeDef.getHourOfTranNotifyDraft();
			minute = nodeDef.getMinuteOfTranNotifyDraft();
			operationLog.setDayOfPassRuleType(1);
		}else if("lbpmTranNotifyPrivateListener".equals(listenerId)){
			day = nodeDef.getTranNotifyPrivate();
			hour = nodeDef.getHourOfTranNotifyPrivate();
			minute = nodeDef.getMinuteOfTranNotifyPrivate();
			operationLog.setDayOfPassRuleType(1);
		}
		operationLog.setTimeoutSetDay(day);
		operationLog.setTimeoutSetHour(hour);
		operationLog.setTimeoutSetMinu(minute);
		String pattern = ResourceUtil.getString("date.format.time.sec");

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("processId", process.getFdId());
		params.put("nodeId", node.getFdId());
		// The task id is the event source's id, which is the node or the workitem that fired.
		params.put("taskId" ,execution.getEventSource().getFdId());

		List<LbpmQuartz> lbpmQuartzs = execution.getAccessManager().find("LbpmQuartz.findByProcessIdAndNodeIdAndTaskId", params);
		LbpmQuartz lbpmQuartz = null;
		if(lbpmQuartzs.size() > 0){
			// When several quartz records match, the first one returned is used.
			lbpmQuartz = lbpmQuartzs.get(0);
			// The process identity is the default; for a workitem event, the workitem's expecter
			// is used instead.
			SysOrgElement element = execution.getProcessInstance().getFdIdentity();
			if(execution.getEventSource() instanceof WorkitemInstance){
				element = execution.getWorkitem().getFdExpecter();
			}

			// The quartz creation time is passed with the selected limit. For example, a
			// commission limit of 1 day, 2 hours, 30 minutes is passed as 1, 2, 30.
			endTime = execution.getServiceManager().getLbpmTimeCountService().getEndTimeForWorkingHours(element,lbpmQuartz.getFdCreateTime(), day, hour, minute);
		}

		// Format-and-parse with the seconds pattern keeps only the precision that pattern holds,
		// as for the creation time below.
		operationLog.setTimeoutExcuTime(DateUtil.convertStringToDate(DateUtil.convertDateToString(endTime, pattern), pattern));
		operationLog.setDocCreateTime(DateUtil.convertStringToDate(DateUtil
				.convertDateToString(Calendar.getInstance().getTime(), pattern),
				pattern));
		// The process is loaded by id only to read its template model id.
		LbpmProcess lbpmProcess = execution.getAccessManager().get(LbpmProcess.class, process.getFdId());
		operationLog.setFdTemplateModelId(lbpmProcess.getFdTemplateModelId());
		super.add(operationLog);
		return operationLog;
	}


	@Override
	public LbpmProcessOverTimeOperationLog addNotifyOperationLog(LbpmProcess process, LbpmNode node) throws Exception {
		LbpmProcessOverTimeOperationLog opertionLog = new LbpmProcessOverTimeOperationLog();
		ProcessDefinitionService processDefinitionService = (ProcessDefinitionService) SpringBeanUtil.getBean("lbpmProcessDefinitionServiceTarget");
		// The definition is resolved from the process instance id, then narrowed to the node by
		// its fact node id.
		NodeDefinition definition = processDefinitionService.getDefinitionByInstanceId(process.getFdId()).getNodeInfo(node.getFdFactNodeId()).getDefinition();
		if(!(definition instanceof ManualNodeDefinition)){
			// Non-manual nodes get back an empty log that is not persisted.
			return opertionLog;
		}
		ManualNodeDefinition nodeDef = (ManualNodeDefinition)definition;

		opertionLog.setFdNodeId(node.getFdId());
		opertionLog.setFdProcess(process);
		opertionLog.setFdFactNodeId(node.getFdFactNodeId());
		opertionLog.setFdFactNodeName(node.getFdFactNodeName());
		opertionLog.setOperatingType(2);
		opertionLog.setIsProcess(0);

		// The rule type is taken as is from the definition, while the notify branch of
		// addOperationLog forces it to 1.
		opertionLog.setDayOfPassRuleType(nodeDef.getDayOfPassRule());
		opertionLog.setDayOfPassType(nodeDef.getDayOfPassType());
		opertionLog.setTimeoutSetDay(nodeDef.getDayOfNotify());
		opertionLog.setTimeoutSetHour(nodeDef.getHourOfNotify());
		opertionLog.setTimeoutSetMinu(nodeDef.getMinuteOfNotify());

		// No quartz lookup happens here, so the timeout time is simply the current time.
		Date endTime = Calendar.getInstance().getTime();
		String pattern = ResourceUtil.getString("date.format.time.sec");
		opertionLog.setTimeoutExcuTime(DateUtil.convertStringToDate(DateUtil.convertDateToString(endTime, pattern), pattern));

		opertionLog.setDocCreateTime(DateUtil.convertStringToDate(DateUtil
				.convertDateToString(Calendar.getInstance().getTime(), pattern),
				pattern));
		// The template model id is read directly from the passed process, with no reload.
		opertionLog.setFdTemplateModelId(process.getFdTemplateModelId());
		super.add(opertionLog);
		return opertionLog;
	}
}
