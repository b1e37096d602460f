/*
 * Addition operation that replaces the running instance's process definition. checkUser decides
 * who may invoke it, checkOperate decides whether the current task and node allow it, and execute
 * applies the string parameter as a full definition update through processDefinitionService.
 */
package com.selnotix.kmss.sys.lbpmservice.operation;

import com.selnotix.kmss.sys.lbpm.engine.builder.TaskInstance;
import com.selnotix.kmss.sys.lbpm.engine.exception.OperationCheckFailureExcepiton;
import com.selnotix.kmss.sys.lbpm.engine.manager.operation.AdditionOperationParameters;
import com.selnotix.kmss.sys.lbpm.engine.manager.operation.OperationCheckerParameters;
import com.selnotix.kmss.sys.lbpm.engine.manager.task.TaskExecutionContext;
import com.selnotix.kmss.sys.lbpm.engine.operation.AbstractAdditionOperationBehaviour;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmNode;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmWorkitem;
import com.selnotix.kmss.sys.lbpm.engine.service.ProcessDefinitionModifyParameter;
import com.selnotix.kmss.sys.lbpm.engine.service.ProcessDefinitionService;
import com.selnotix.kmss.sys.lbpm.engine.service.ProcessInfoLoader;
import com.selnotix.kmss.sys.lbpmservice.node.support.AbstractManualNode;
import com.selnotix.kmss.util.StringUtil;

public class ModifyProcessAdditionOperationBehaviour extends AbstractAdditionOperationBehaviour{
	/**
	 * Injected through the setter and used only by execute.
	 */
	private ProcessDefinitionService processDefinitionService;
	
	public void setProcessDefinitionService(ProcessDefinitionService processDefinitionService) {
		this.processDefinitionService = processDefinitionService;
	}

	/**
	 * A workitem requires the user to be its handler, and a node-level task requires a process
	 * administrator. Any other task type is refused. processServiceManager comes from the
	 * superclass.
	 */
	@Override
	public boolean checkUser(OperationCheckerParameters checkParam) {
		ProcessInfoLoader loader=processServiceManager.getProcessInfoLoader();
		TaskInstance task = checkParam.getTask();
		if(task instanceof LbpmWorkitem){
			return loader.isHandler((LbpmWorkitem)task);
		}else if(task instanceof LbpmNode){
			return loader.isAdmin(checkParam.getProcess());
		}
		return false;
	}

	@Override
	public boolean checkOperate(OperationCheckerParameters checkParam) {
		TaskInstance task = checkParam.getTask();
		if(task instanceof LbpmWorkitem){
			if(((LbpmWorkitem) task).getFdParent()!=null&&!"assignWorkitem".equals(task.getFdActivityType())){
				//除指派外的子任务不允许修改流程
				return false;
			}
			// For a workitem on a manual node, the operation is allowed only if that node permits
			// flow changes or lists can-modify or must-modify handler nodes. Workitems on other
			// node types, and non-workitem tasks, pass.
			if(checkParam.getNodeDefinition() instanceof AbstractManualNode){
				AbstractManualNode nodeDefinition=(AbstractManualNode)checkParam.getNodeDefinition();
				if(nodeDefinition.isCanModifyFlow()||StringUtil.isNotNull(nodeDefinition.getCanModifyHandlerNodeIds())||StringUtil.isNotNull(nodeDefinition.getMustModifyHandlerNodeIds())){
					return true;
				}
				return false;
			}
		}
		return true;
	}

	/**
	 * No parameter validation is done, so any parameter reaches execute.
	 */
	@Override
	public void checkData(OperationCheckerParameters checkParam,
			AdditionOperationParameters operParam)
			throws OperationCheckFailureExcepiton {
	}
	
	@Override
	public void execute(TaskExecutionContext context,
			AdditionOperationParameters parameters) throws Exception {
		// The parameter is cast to String, so any other type fails with a ClassCastException. Type
		// ALL applies it as a whole-definition change.
		ProcessDefinitionModifyParameter param=new ProcessDefinitionModifyParameter(ProcessDefinitionModifyParameter.ProcessDefinitionModifyType.ALL, 
				(String)parameters.getParameter());
		processDefinitionService.updateDefinitionByInstance(context.getProcessInstance(),param);
	}
}
