/*
 * Runs the administrator's "modify process" operation, which replaces the process definition of a
 * running instance. checkData requires an "xml" parameter. prepareExecute applies the full
 * definition update from that XML to the instance and saves the audit note. execute only fires
 * LbpmAdminModifyProcessEvent. Both return the empty result.
 */
package com.selnotix.kmss.sys.lbpmservice.operation.admin;

import com.selnotix.kmss.sys.lbpm.engine.exception.OperationCheckFailureExcepiton;
import com.selnotix.kmss.sys.lbpm.engine.manager.operation.ExecuteResult;
import com.selnotix.kmss.sys.lbpm.engine.manager.operation.OperationCheckerParameters;
import com.selnotix.kmss.sys.lbpm.engine.manager.operation.OperationParameters;
import com.selnotix.kmss.sys.lbpm.engine.manager.task.TaskExecutionContext;
import com.selnotix.kmss.sys.lbpm.engine.operation.AbstractManualOperationBehaviour;
import com.selnotix.kmss.sys.lbpm.engine.service.ProcessDefinitionModifyParameter;
import com.selnotix.kmss.sys.lbpm.engine.service.ProcessDefinitionService;
import com.selnotix.kmss.sys.xform.util.SysFormDingUtil;
import com.selnotix.kmss.util.StringUtil;

public class LbpmAdminModifyProcessBehaviour extends AbstractManualOperationBehaviour{
	
	private ProcessDefinitionService processDefinitionService;
	
	/**
	 * Not offered when the ding setting is "true", nor while the execution is suspended.
	 */
	@Override
	protected boolean checkOperationInfo(OperationCheckerParameters checkParam) {
		String enableDing = SysFormDingUtil.getEnableDing();
		if ("true".equals(enableDing)) {
			return false;
		}
		return !checkParam.getExecution().isSuspended();
	}
	
	protected ExecuteResult getExecuteResult(TaskExecutionContext context, OperationParameters parameters) {
		return ExecuteResult.EMPTYRESULT;
	}

	/**
	 * Fails when the modified diagram XML is missing or empty.
	 */
	public void checkData(OperationCheckerParameters checkParam, OperationParameters operParam) throws OperationCheckFailureExcepiton {
		if(StringUtil.isNull(getParamStringValue(operParam,"xml"))){
			throw new OperationCheckFailureExcepiton("没找到修改后流程图的XML");
		}
	}
	
	/**
	 * The definition change happens here, not in execute, which only fires the event.
	 */
	public ExecuteResult prepareExecute(TaskExecutionContext context,
			OperationParameters parameters) throws Exception{
		// The ALL type applies the whole new XML to this instance's definition.
		ProcessDefinitionModifyParameter parameter = new ProcessDefinitionModifyParameter(ProcessDefinitionModifyParameter.ProcessDefinitionModifyType.ALL, getParamStringValue(parameters, "xml"));
		processDefinitionService.updateDefinitionByInstance(context.getProcessInstance(), parameter);
		// Records the audit note once the definition has been updated.
		this.saveAuditNote(context, parameters);
		return getExecuteResult(context, parameters);
	}
	
	/**
	 * Fires the modify event for listeners; no state is changed here.
	 */
	public ExecuteResult execute(TaskExecutionContext context,
			OperationParameters parameters) throws Exception {
		context.fire(new LbpmAdminModifyProcessEvent(parameters));
		return getExecuteResult(context, parameters);
	}

	protected String getActionNameForOpinion(TaskExecutionContext context,
			OperationParameters parameters) {
		return "{0}-{1}%%sys-lbpmservice-operation-admin:lbpmProcess.processor.identity.authority;sys-lbpmservice-operation-admin:lbpmOperations.fdOperType.processor.modifyflow";
	}

	protected String getActionInfoForOpinion(TaskExecutionContext context,
			OperationParameters parameters) {
		return "sys-lbpmservice-operation-admin:lbpmOperations.fdOperType.processor.modifyflow";
	}
	
	public void setProcessDefinitionService(ProcessDefinitionService processDefinitionService) {
		this.processDefinitionService = processDefinitionService;
	}

}
