package com.selnotix.kmss.sys.lbpmservice.operation.handler;

import com.selnotix.kmss.sys.lbpm.engine.exception.OperationCheckFailureExcepiton;
import com.selnotix.kmss.sys.lbpm.engine.integrate.notify.BaseNotifyContext;
import com.selnotix.kmss.sys.lbpm.engine.manager.operation.ExecuteResult;
import com.selnotix.kmss.sys.lbpm.engine.manager.operation.OperationCheckerParameters;
import com.selnotix.kmss.sys.lbpm.engine.manager.operation.OperationParameters;
import com.selnotix.kmss.sys.lbpm.engine.manager.task.TaskExecutionContext;
import com.selnotix.kmss.sys.lbpm.engine.operation.AbstractManualOperationBehaviour;
import com.selnotix.kmss.sys.lbpm.engine.task.NodeInstanceUtils;
import com.selnotix.kmss.sys.lbpmservice.util.ProcessParametersWrapper;
import com.selnotix.kmss.util.StringUtil;

import java.util.List;

import net.sf.json.JSONObject;

public class NodeSuspendOperationBehaviour extends AbstractManualOperationBehaviour {

	/**
	 * Empty body, so no input is ever rejected at the check stage for a suspend.
	 */
	@Override
	public void checkData(OperationCheckerParameters checkParam,
			OperationParameters operParam)
			throws OperationCheckFailureExcepiton {

	}

	@Override
	protected ExecuteResult getExecuteResult(TaskExecutionContext context,
			OperationParameters parameters) {
		return ExecuteResult.EMPTYRESULT;
	}

	@Override
	public ExecuteResult execute(TaskExecutionContext context,
			OperationParameters parameters) throws Exception {
		// 保存结束时的通知设置
        if (StringUtil.isNotNull(parameters.getParameter())) {
            JSONObject json = parameters.getParameterJson();
            putNotifyOnFinishIntoTemp(context, json);
        }
		// 设置节点为挂起状态
		context.getExecution().getProcessExecution()
				.suspend(context.getNodeInstance());

		// 冻结待办,返回待办的id
		BaseNotifyContext baseNotifyContext = new BaseNotifyContext(
				context.getMainModel(), context.getNodeInstance(),
				context.getNotifyLevel());
		List<String> fdIds = context.getServiceManager().getNotifyService()
				.setTodoSuspend(baseNotifyContext);
		// 保存到参数表
		ProcessParametersWrapper processParametersWrapper = new ProcessParametersWrapper(
				context.getProcessParameters());
		processParametersWrapper.addInstanceParamValue(
				context.getNodeInstance(), "suspend_todo_ids",
				fdIds);
		// 触发事件
		context.fire(new NodeSuspendOperationEvent(parameters));

		// Follow info is updated before doFollow runs on the same context.
		context.getServiceManager().getLbpmFollowService()
				.updateFollowInfo(context);
		context.getServiceManager().getLbpmFollowService().doFollow(context);

		return getExecuteResult(context, parameters);
	}

	@Override
	protected String getActionNameForOpinion(TaskExecutionContext context,
                                             OperationParameters parameters) {
		// Fixed value, independent of the context and parameters.
		return "{0}-{1}%%sys-lbpmservice:lbpmProcess.processor.identity.process;sys-lbpmservice:lbpmOperations.fdOperType.processor.suspend";
	}

	@Override
	protected String getActionInfoForOpinion(TaskExecutionContext context,
                                             OperationParameters parameters) {
		// When language support is on, the JSON form replaces both the custom name and the default
		// key.
		if (NodeInstanceUtils.isLangSuportEnabled()) {
			return getActionInfoForOpinion4Lang(context, parameters);
		}
		String operationName = getOperationName(parameters);
		// A custom operation name takes precedence over the default resource key.
		if (StringUtil.isNotNull(operationName)) {
			return operationName;
		}

		return "sys-lbpmservice:lbpmOperations.fdOperType.processor.suspend";
	}

	protected String getActionInfoForOpinion4Lang(TaskExecutionContext context,
                                                  OperationParameters parameters) {
		// Builds {"type":"opr","value":<operation type>,"def":<operation name>}; on a fresh
		// object, accumulate sets each key once.
		JSONObject opr = new JSONObject();
		opr.accumulate("type", "opr");
		opr.accumulate("value", parameters.getOperationType());

		String operationName = getOperationName(parameters);
		opr.accumulate("def", operationName);

		// With no operation name, the JSON is discarded and the plain default key is returned
		// instead.
		if (StringUtil.isNotNull(operationName)) {
			return opr.toString();
		}

		return "sys-lbpmservice:lbpmOperations.fdOperType.processor.suspend";
	}

}
