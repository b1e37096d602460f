/*
 * Implements the join node handler operation that cancels chosen concurrent branches.
 * checkOperationInfo offers it only when the base check passes and some branch under the split
 * node is still running. execute reads a semicolon-separated list of branch execution ids and
 * moves each matching branch along a line built on the fly to the activity of the current
 * execution's parent, ending it there once it arrives. A temp parameter "cancelConBranch" is set
 * to "true" before any branch moves, and the remaining methods supply the message keys or JSON for
 * the recorded opinion.
 */
package com.selnotix.kmss.sys.lbpmservice.node.joinnode.operation;

import com.selnotix.kmss.sys.lbpm.engine.builder.LineTransitionImp;
import com.selnotix.kmss.sys.lbpm.engine.exception.OperationCheckFailureExcepiton;
import com.selnotix.kmss.sys.lbpm.engine.manager.operation.ExecuteResult;
import com.selnotix.kmss.sys.lbpm.engine.manager.operation.OperationCheckerParameters;
import com.selnotix.kmss.sys.lbpm.engine.manager.operation.OperationParameters;
import com.selnotix.kmss.sys.lbpm.engine.manager.task.TaskExecutionContext;
import com.selnotix.kmss.sys.lbpm.engine.operation.AbstractManualOperationBehaviour;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmExecution;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmProcess;
import com.selnotix.kmss.sys.lbpm.engine.task.NodeInstanceUtils;
import com.selnotix.kmss.sys.lbpm.pvm.execution.Execution;
import com.selnotix.kmss.sys.lbpm.pvm.execution.ExecutionWraper;
import com.selnotix.kmss.util.StringUtil;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import net.sf.json.JSONObject;

/**
 * 取消会签分支操作实现类
 *
 */
public class HandlerCancelconbranchOperationBehaviour
		extends AbstractManualOperationBehaviour {

	/**
	 * No parameter check is made, so the branch ids reach execute unvalidated.
	 */
	public void checkData(OperationCheckerParameters op,OperationParameters parameters)
			throws OperationCheckFailureExcepiton {
		//不需检查
	}

	protected ExecuteResult getExecuteResult(TaskExecutionContext context,OperationParameters parameters) {
		return ExecuteResult.COMPLETEDESULT;
	}

	public ExecuteResult execute(TaskExecutionContext context,OperationParameters parameters) throws Exception {
		// Example: "e1;e3" gives the ids e1 and e3; branches with other ids are left alone and ids
		// that match no branch are ignored.
		String cancelConbranchs = getParamStringValue(parameters.getParameterJson(), "cancelConbranchs");//要取消的分支
		
		String[] cancelConbranchsAry = cancelConbranchs.split(";");
		List<String> idList = Arrays.asList(cancelConbranchsAry);
		
		// The current execution's grandparent is taken as the split execution whose children are
		// the branches; the cast needs it to be an ExecutionWraper.
		ExecutionWraper wraper = (ExecutionWraper)context.getExecution().getFdParent().getFdParent();//会签节点的执行对象
		Collection<ExecutionWraper> executions = wraper.getExecutions();//会签分支列表
		// Set before any branch is taken, so the value is already present while the transitions
		// below run.
		context.getExecuteParameters().getTempParameters().put("cancelConBranch", "true");
		for(ExecutionWraper execution: executions) {
			if(idList.contains(execution.getFdId())) {//需要取消的分支
				// Runs from the branch's current activity to the activity of the current
				// execution's parent and is bound to this process definition.
				LineTransitionImp transition = new LineTransitionImp();
				transition.setEndNodeId(context.getExecution().getFdParent().getFdActivityId());
				transition.setStartNodeId(execution.getFdActivityId());
				transition.setProcessDefinition(context.getProcessDefinition());
				execution.take(transition);
				// Only a branch that has ended after taking the line has its children abandoned
				// and the "TransitionEndTask" operation run.
				if(execution.isEnded()) {//分支走到会签节点
					execution.abandonChildren();
					execution.performAtomicOperation("TransitionEndTask");
				}
			}
		}

		// Reports completion no matter how many branches matched.
		return ExecuteResult.COMPLETEDESULT;
	}

	protected String getActionNameForOpinion(TaskExecutionContext context,OperationParameters parameters) {
		return "{0}-{1}%%sys-lbpmservice:lbpmProcess.processor.identity.process;sys-lbpmservice-node-joinnode:lbpmOperations.fdOperType.processor.joinnode.cancelconbranch";
	}

	protected String getActionInfoForOpinion(TaskExecutionContext context,OperationParameters parameters) {
		// With language support on, the info is a JSON of type "opr", the operation type and name;
		// otherwise the plain name, and in both cases an empty name falls back to the cancel
		// message key.
		if (NodeInstanceUtils.isLangSuportEnabled()) {
			return getActionInfoForOpinion4Lang(context, parameters);
		}

		String operationName = getOperationName(parameters);
		if (StringUtil.isNotNull(operationName)) {
			return operationName;
		} else {
			return "sys-lbpmservice-node-joinnode:lbpmOperations.fdOperType.processor.joinnode.cancelconbranch";
		}
	}

	protected String getActionInfoForOpinion4Lang(TaskExecutionContext context,
			OperationParameters parameters) {
		JSONObject opr = new JSONObject();
		opr.accumulate("type", "opr");
		opr.accumulate("value", parameters.getOperationType());

		String operationName = getOperationName(parameters);
		opr.accumulate("def", operationName);

		if (StringUtil.isNotNull(operationName)) {
			return opr.toString();
		} else {
			return "sys-lbpmservice-node-joinnode:lbpmOperations.fdOperType.processor.joinnode.cancelconbranch";
		}
	}

	@Override
	protected boolean checkOperationInfo(OperationCheckerParameters checkParam) {
		// The split execution is the checked execution's grandparent; its children are scanned
		// with the same running-branch rule as the "runing" listing.
		LbpmProcess process = checkParam.getProcess();//流程信息
		Execution splitExecution = checkParam.getExecution().getFdParent().getFdParent();
		
		List<LbpmExecution> executions = process.getFdExecutions();
		// Set by the first running branch found; both this and the base check must hold for the
		// operation to be offered.
		boolean flag = false;
		for(LbpmExecution execution: executions) {
			LbpmExecution parent = execution.getFdParent();
			if(parent != null && splitExecution.getFdActivityId().equals(parent.getFdActivityId())) {
				if(!"joinNode".equals(execution.getFdActivityType())
						&& !"joinNodeTask".equals(execution.getFdActivityType())
						&& !"concurrent".equals(execution.getFdState())) {
					flag = true;
					break;
				}
			}
		}
		//当前用户权限符合要求，并且流程中还剩非当前分支时可取消分支
		if (super.checkOperationInfo(checkParam) && flag) {
			return true;
		}
		return false;
	}
}
