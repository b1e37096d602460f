/*
 * Performs the pass operation on a manual task. execute copies selected request fields into the
 * task context's temporary data and asks getExecuteResult for the outcome. It fires a
 * HandlerPassOperationEvent only when that outcome's status is "30". The other methods supply the
 * resource keys or JSON that label the opinion entry for this operation.
 */
package com.selnotix.kmss.sys.lbpmservice.operation.handler;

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
 * 审批通过操作处理者
 */
public class HandlerPassOperationBehaviour extends
		AbstractManualOperationBehaviour {


	

	/**
	 * No extra validation is done for this operation, so the check never throws.
	 */
	@Override
	public void checkData(OperationCheckerParameters checkParam,
			OperationParameters operParam) throws OperationCheckFailureExcepiton {
	}

	/**
	 * Always reports completion; a subclass that overrides this also decides whether execute fires
	 * the pass event.
	 */
	protected ExecuteResult getExecuteResult(TaskExecutionContext context,OperationParameters parameters) {
		return ExecuteResult.COMPLETEDESULT;
	}

	@Override
	public ExecuteResult execute(TaskExecutionContext context,OperationParameters parameters) throws Exception {
		// The JSON is only read when a parameter string is present; otherwise nothing is copied
		// into the temporary data.
		if(StringUtil.isNotNull(parameters.getParameter())){
			JSONObject json = parameters.getParameterJson();
			putStringParamIntoTemp(context, json, "futureNodeId");
			putStringParamIntoTemp(context, json, "_futureNodeId");
			putNotifyOnFinishIntoTemp(context, json);
			putNotifyTypeIntoTemp(context, json);
		}
		ExecuteResult result = getExecuteResult(context,parameters);
		// "30" 为已完成状态
		if("30".equals(result.getStatus())){
			// Because the event depends on the result's status, an override returning a
			// non-completed status suppresses it.
			context.fire(new HandlerPassOperationEvent(parameters));
		}
		return result;
	}

	@Override
	protected String getActionNameForOpinion(TaskExecutionContext context,OperationParameters parameters) {
		// Composite label: a "{0}-{1}" pattern, then "%%", then two resource keys joined by ";".
		return "{0}-{1}"+"%%"+
				"sys-lbpmservice:lbpmProcess.processor.identity.process"+";"+
				"sys-lbpmservice:lbpmOperations.fdOperType.processor.pass";
	}

	protected String getActionInfoForOpinion(TaskExecutionContext context,OperationParameters parameters) {
		// With multi-language support on, the info is a JSON description instead of a plain name
		// or key.
		if(NodeInstanceUtils.isLangSuportEnabled()){
			return getActionInfoForOpinion4Lang(context,parameters);
		}
		String operationName = getOperationName(parameters);
		if(StringUtil.isNotNull(operationName)){
			return operationName;
		}
		return "sys-lbpmservice:lbpmOperations.fdOperType.processor.pass";
	}

	protected String getActionInfoForOpinion4Lang(TaskExecutionContext context,OperationParameters parameters) {
		JSONObject opr = new JSONObject();
		opr.accumulate("type", "opr");
		opr.accumulate("value", parameters.getOperationType());

		String operationName = getOperationName(parameters);
		opr.accumulate("def", operationName);
		// The JSON form is returned only when the operation has a name; otherwise the default pass
		// key is returned, as it is without language support.
		if(StringUtil.isNotNull(operationName)){
			return opr.toString();
		}
		return "sys-lbpmservice:lbpmOperations.fdOperType.processor.pass";
	}

}
