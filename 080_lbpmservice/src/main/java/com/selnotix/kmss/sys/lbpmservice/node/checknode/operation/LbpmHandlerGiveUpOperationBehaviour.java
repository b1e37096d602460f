/*
 * Runs the handler give-up operation on a manual task. execute copies the chosen options from the
 * JSON parameter into the task's temp data, takes a completed result, and fires a give-up event
 * when that result's status is "30". The opinion helpers supply the message key for the action
 * name and the action text recorded with the processor's opinion.
 */
package com.selnotix.kmss.sys.lbpmservice.node.checknode.operation;

import com.selnotix.kmss.sys.lbpm.engine.exception.OperationCheckFailureExcepiton;
import com.selnotix.kmss.sys.lbpm.engine.manager.operation.ExecuteResult;
import com.selnotix.kmss.sys.lbpm.engine.manager.operation.OperationCheckerParameters;
import com.selnotix.kmss.sys.lbpm.engine.manager.operation.OperationParameters;
import com.selnotix.kmss.sys.lbpm.engine.manager.task.TaskExecutionContext;
import com.selnotix.kmss.sys.lbpm.engine.operation.AbstractManualOperationBehaviour;
import com.selnotix.kmss.sys.lbpm.engine.task.NodeInstanceUtils;
import com.selnotix.kmss.util.StringUtil;

import net.sf.json.JSONObject;

public class LbpmHandlerGiveUpOperationBehaviour extends AbstractManualOperationBehaviour {

	@Override
	public void checkData(OperationCheckerParameters checkParam, OperationParameters operParam) throws OperationCheckFailureExcepiton{

	}

	@Override
	protected ExecuteResult getExecuteResult(TaskExecutionContext context, OperationParameters parameters){
		return ExecuteResult.COMPLETEDESULT;
	}

	@Override
	public ExecuteResult execute(TaskExecutionContext context, OperationParameters parameters) throws Exception {
		// Values are copied only when a parameter string is present. The next-node id and the
		// finish-notification settings then go into temp data.
		if (StringUtil.isNotNull(parameters.getParameter())) {
			JSONObject json = parameters.getParameterJson();
			putStringParamIntoTemp(context, json, "futureNodeId");
			putNotifyOnFinishIntoTemp(context, json);
			putNotifyTypeIntoTemp(context, json);
		}
		ExecuteResult result = getExecuteResult(context,parameters);
		// In this class getExecuteResult always returns COMPLETEDESULT, so whether the event fires
		// depends only on that constant's status.
		if ("30".equals(result.getStatus())) {
			context.fire(new LbpmHandlerGiveUpOperationEvent(parameters));
		}
		return result;
	}


	@Override
	protected String getActionNameForOpinion(TaskExecutionContext context,OperationParameters parameters){
		// This is one string: a "{0}-{1}" pattern, then "%%", then two message keys separated by
		// ";".
		String actionName = "{0}-{1}%%sys-lbpmservice:lbpmProcess.processor.identity." +
				"process;" +
				"sys-lbpmservice-node-checknode:lbpmOperations.fdOperType.processor.handlerGiveup";
		return actionName;
	}

	@Override
	protected String getActionInfoForOpinion(TaskExecutionContext context, OperationParameters parameters) {
		// With language support on, the info is returned as JSON so it can be resolved per
		// language. Otherwise the stored operation name is used, or the fixed message key when
		// there is no name.
		if(NodeInstanceUtils.isLangSuportEnabled()) {
			return getActionInfoForOpinion4Lang(context, parameters);
		}
		String operationName = getOperationName(parameters);
		if(StringUtil.isNotNull(operationName)){
			return operationName;
		}
		return "sys-lbpmservice-node-checknode:lbpmOperations.fdOperType.processor.handlerGiveup";
	}

	protected String getActionInfoForOpinion4Lang(TaskExecutionContext context, OperationParameters parameters) {
		JSONObject opr = new JSONObject();
		opr.accumulate("type", "opr");
		opr.accumulate("value", parameters.getOperationType() );
		String operationName = getOperationName(parameters);
		opr.accumulate("def", operationName);
		// The JSON, such as {"type":"opr","value":<operation type>,"def":<name>}, is returned only
		// when a name exists. With no name the plain message key is returned instead.
		if(StringUtil.isNotNull(operationName)){
			return opr.toString();
		}
		return "sys-lbpmservice-node-checknode:lbpmOperations.fdOperType.processor.handlerGiveup";
	}
}
