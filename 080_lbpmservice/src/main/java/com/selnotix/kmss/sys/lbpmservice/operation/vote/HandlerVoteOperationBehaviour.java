/*
 * Records a voter's agree, disagree or abstain choice on the vote item tied to the current task
 * and stamps the vote time. It then takes the result from getExecuteResult and fires a
 * HandlerVoteOperationEvent to process listeners when that result's status is "30". Before that,
 * optional JSON parameters are copied into the task's temp storage as the notify-on-finish and
 * notify-type settings. The opinion helpers build resource-key strings from the operation type, so
 * the opinion record can show the voter identity and the chosen action. They use a JSON form when
 * language support is on.
 */
package com.selnotix.kmss.sys.lbpmservice.operation.vote;

import com.selnotix.kmss.sys.lbpm.engine.exception.OperationCheckFailureExcepiton;
import com.selnotix.kmss.sys.lbpm.engine.manager.operation.ExecuteResult;
import com.selnotix.kmss.sys.lbpm.engine.manager.operation.OperationCheckerParameters;
import com.selnotix.kmss.sys.lbpm.engine.manager.operation.OperationParameters;
import com.selnotix.kmss.sys.lbpm.engine.manager.task.TaskExecutionContext;
import com.selnotix.kmss.sys.lbpm.engine.operation.AbstractManualOperationBehaviour;
import com.selnotix.kmss.sys.lbpm.engine.task.NodeInstanceUtils;
import com.selnotix.kmss.sys.lbpmservice.support.model.LbpmVoteItem;
import com.selnotix.kmss.util.StringUtil;

import java.util.Date;

import net.sf.json.JSONObject;

public class HandlerVoteOperationBehaviour extends AbstractManualOperationBehaviour{

	public void checkData(OperationCheckerParameters param, OperationParameters parameters) throws OperationCheckFailureExcepiton{
	}

	@Override
	protected ExecuteResult getExecuteResult(TaskExecutionContext context, OperationParameters parameters) {
		return ExecuteResult.COMPLETEDESULT;
	}

	/**
	 * The vote item is looked up by the task's id, so a task with no vote item still finishes and
	 * may fire the event but records nothing. An operation type other than the three handler_*
	 * values leaves the vote type unchanged but still sets the vote time.
	 */
	public ExecuteResult execute(TaskExecutionContext context, OperationParameters parameters) throws Exception {
		// 解析参数拼接通知
		if (StringUtil.isNotNull(parameters.getParameter())) {
			JSONObject json = parameters.getParameterJson();
			// 结束后是否通知
			this.putNotifyOnFinishIntoTemp(context, json);
			// 通知方式
			this.putNotifyTypeIntoTemp(context, json);
		}
		LbpmVoteItem voteItem = context.getAccessManager().get(LbpmVoteItem.class,context.getTask().getFdId(), true);
		if(voteItem != null){
			if("handler_agree".equals(parameters.getOperationType())){
				voteItem.setFdVoteType(1);
			}else if("handler_disagree".equals(parameters.getOperationType())){
				voteItem.setFdVoteType(2);
			}else if("handler_abstain".equals(parameters.getOperationType())){
				voteItem.setFdVoteType(3);
			}
			voteItem.setFdVoteTime(new Date());
			context.getAccessManager().update(voteItem);
		}
		// The event depends on getExecuteResult rather than a fixed value, so a subclass that
		// overrides it and returns a status other than "30" stops the listener event from firing.
		ExecuteResult result = getExecuteResult(context, parameters);
		if("30".equals(result.getStatus())){
			//通知流程监听器
			context.fire(new HandlerVoteOperationEvent(parameters));
		}
		return result;
	}

	protected LbpmVoteItem updateVoteItemInfo(TaskExecutionContext context){
		return context.getAccessManager().get(LbpmVoteItem.class,context.getTask().getFdId(), true);
	}

	@Override
	protected String getActionNameForOpinion(TaskExecutionContext context, OperationParameters parameters) {
		StringBuilder builder = new StringBuilder();
		// The result has the form "{0}-{1}%%key1;key2": two placeholders, then after %% the
		// semicolon-separated resource keys for the voter identity and the action. For example,
		// operation type handler_agree gives the second key
		// "sys-lbpmservice-operation-vote:lbpm.operation.handler_agree".
		builder.append("{0}-{1}");
		builder.append("%%");
		builder.append("sys-lbpmservice-operation-vote:lbpmProcess.processor.identity.voter");
		builder.append(";");
		builder.append("sys-lbpmservice-operation-vote:lbpm.operation.").append(parameters.getOperationType());
		return builder.toString();
	}

	@Override
	protected String getActionInfoForOpinion(TaskExecutionContext context, OperationParameters parameters) {
		// With language support the JSON form is used. Otherwise a non-empty configured operation
		// name wins, and only when it is empty is the resource key built from the operation type
		// returned.
		if (NodeInstanceUtils.isLangSuportEnabled()) {
			return getActionInfoForOpinion4Lang(context, parameters);
		} else {
			String operationName = getOperationName(parameters);
			if(StringUtil.isNotNull(operationName)){
				return operationName;
			}
			return new StringBuilder("sys-lbpmservice-operation-vote:lbpm.operation.").append(parameters.getOperationType()).toString();
		}
	}

	protected String getActionInfoForOpinion4Lang(TaskExecutionContext context, OperationParameters parameters) {
		// Builds {"type":"opr","value":<operation type>,"def":<operation name>}, but returns it
		// only when the name is non-empty. An empty name falls back to the same resource key used
		// on the non-language path.
		JSONObject opr = new JSONObject();
		opr.accumulate("type", "opr");
		opr.accumulate("value", parameters.getOperationType());
		String operationName = getOperationName(parameters);
		opr.accumulate("def", operationName);
		if(StringUtil.isNotNull(operationName)){
			return opr.toString();
		}
		return new StringBuilder("sys-lbpmservice-operation-vote:lbpm.operation.").append(parameters.getOperationType()).toString();
	}
}
