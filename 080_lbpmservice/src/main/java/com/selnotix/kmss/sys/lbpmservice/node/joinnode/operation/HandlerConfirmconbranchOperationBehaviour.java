/*
 * Implements the join node handler operation that confirms the concurrent branches. It takes no
 * parameters, changes no executions itself and always reports a completed result; the other
 * methods give the opinion text, as message keys or, with language support on, as JSON.
 */
package com.selnotix.kmss.sys.lbpmservice.node.joinnode.operation;

import com.selnotix.kmss.sys.lbpm.engine.exception.OperationCheckFailureExcepiton;
import com.selnotix.kmss.sys.lbpm.engine.manager.operation.ExecuteResult;
import com.selnotix.kmss.sys.lbpm.engine.manager.operation.OperationCheckerParameters;
import com.selnotix.kmss.sys.lbpm.engine.manager.operation.OperationParameters;
import com.selnotix.kmss.sys.lbpm.engine.manager.task.TaskExecutionContext;
import com.selnotix.kmss.sys.lbpm.engine.operation.AbstractManualOperationBehaviour;
import com.selnotix.kmss.sys.lbpm.engine.task.NodeInstanceUtils;
import com.selnotix.kmss.util.StringUtil;

import net.sf.json.JSONObject;

/**
 * 确认会签分支操作实现类
 *
 */
public class HandlerConfirmconbranchOperationBehaviour
		extends AbstractManualOperationBehaviour {

	public void checkData(OperationCheckerParameters op,OperationParameters parameters)
			throws OperationCheckFailureExcepiton {
		//该操作无参数，不需检查
	}

	protected ExecuteResult getExecuteResult(TaskExecutionContext context,OperationParameters parameters) {
		return ExecuteResult.COMPLETEDESULT;
	}

	/**
	 * Delegates to getExecuteResult, so a subclass overriding that method changes the result here
	 * too.
	 */
	public ExecuteResult execute(TaskExecutionContext context,OperationParameters parameters) throws Exception {
		return getExecuteResult(context, parameters);
	}

	protected String getActionNameForOpinion(TaskExecutionContext context,OperationParameters parameters) {
		return "{0}-{1}%%sys-lbpmservice:lbpmProcess.processor.identity.process;sys-lbpmservice-node-joinnode:lbpmOperations.fdOperType.processor.joinnode.confirmconbranch";
	}

	/**
	 * Same fallback as the cancel operation but with the confirm key: the operation name when it
	 * is not empty, otherwise the confirm message key.
	 */
	protected String getActionInfoForOpinion(TaskExecutionContext context,OperationParameters parameters) {
		if (NodeInstanceUtils.isLangSuportEnabled()) {
			return getActionInfoForOpinion4Lang(context, parameters);
		}

		String operationName = getOperationName(parameters);
		if (StringUtil.isNotNull(operationName)) {
			return operationName;
		} else {
			return "sys-lbpmservice-node-joinnode:lbpmOperations.fdOperType.processor.joinnode.confirmconbranch";
		}
	}

	/**
	 * The JSON holds type "opr", the operation type and the operation name under "def"; it is
	 * returned only when the name is not empty, otherwise the confirm message key comes back as a
	 * plain string.
	 */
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
			return "sys-lbpmservice-node-joinnode:lbpmOperations.fdOperType.processor.joinnode.confirmconbranch";
		}
	}
}
