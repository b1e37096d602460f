package com.selnotix.kmss.sys.lbpmservice.operation.handler;

import com.selnotix.kmss.sys.lbpm.engine.builder.TaskInstance;
import com.selnotix.kmss.sys.lbpm.engine.exception.OperationCheckFailureExcepiton;
import com.selnotix.kmss.sys.lbpm.engine.manager.operation.ExecuteResult;
import com.selnotix.kmss.sys.lbpm.engine.manager.operation.OperationCheckerParameters;
import com.selnotix.kmss.sys.lbpm.engine.manager.operation.OperationParameters;
import com.selnotix.kmss.sys.lbpm.engine.manager.task.TaskExecutionContext;
import com.selnotix.kmss.sys.lbpm.engine.operation.AbstractManualOperationBehaviour;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmWorkitem;
import com.selnotix.kmss.sys.lbpm.engine.task.NodeInstanceUtils;
import com.selnotix.kmss.sys.lbpm.pvm.execution.Execution;
import com.selnotix.kmss.sys.lbpm.pvm.execution.TaskExecution;
import com.selnotix.kmss.sys.lbpmservice.util.ProcessParametersWrapper;
import com.selnotix.kmss.util.StringUtil;

import java.util.List;

import net.sf.json.JSONObject;

/**
 * 行为实现类 继续处理 
 */
public class NodeResumeOperationBehaviour extends
		AbstractManualOperationBehaviour {

	/**
	 * Performs no data checks.
	 */
	@Override
    public void checkData(OperationCheckerParameters checkParam,
			OperationParameters operParam)
			throws OperationCheckFailureExcepiton {

	}

	@Override
	protected boolean checkOperationInfo(OperationCheckerParameters checkParam) {
		// A process with status "40" can never be resumed.
		if ("40".equals(checkParam.getProcess().getFdStatus())) {
			return false;
		}

		// For a suspended execution, a node flagged isAdminOperation "true" cannot be resumed
		// here, while a top-level workitem can resume at once.
		if (checkParam.getExecution().isSuspended()) {
			TaskInstance task = checkParam.getTask();
			String isAdminOperation = checkParam.getProcessParameters()
					.getInstanceParamValue(task.getFdNode(), "isAdminOperation");
			if ("true".equals(isAdminOperation)) {
				return false;
			}
			if (task instanceof LbpmWorkitem
					&& (((LbpmWorkitem) task).getFdParent() == null)) {
				return true;
			}
		}
		// Every other case (non-workitems, child workitems and unsuspended executions) is blocked
		// while the parent execution is suspended. Otherwise resume is allowed only if this
		// execution is suspended; for example, a child workitem in a suspended execution whose
		// parent is running gets true.
		Execution parent = checkParam.getExecution().getFdParent();
		if (parent != null && (parent.isSuspended())) {
			return false;
		}

		return checkParam.getExecution().isSuspended();
	}

	@Override
    protected ExecuteResult getExecuteResult(TaskExecutionContext context,
			OperationParameters parameters) {
		return ExecuteResult.EMPTYRESULT;
	}

	@Override
    public ExecuteResult execute(TaskExecutionContext context,
			OperationParameters parameters) throws Exception {
		// The parameter JSON is parsed, and notify settings are stored, only when a parameter was
		// supplied.
		if (StringUtil.isNotNull(parameters.getParameter())) {
			JSONObject json = parameters.getParameterJson();
			//设置本节点通知参数
			putNotifyOnFinishIntoTemp(context, json);
		}
		TaskExecution execu = context.getExecution();
		execu.getProcessExecution().resume(context.getNodeInstance());
		ProcessParametersWrapper wrapper = new ProcessParametersWrapper(
				context.getProcessParameters());

		List<String> Ids = wrapper.getInstanceParamValues(
				context.getNodeInstance(), "suspend_todo_ids");

		context.getServiceManager().getNotifyService().updateTodoByIds(Ids, 3,
				1,context.getNotifyLevel());
		// Follow information is updated and applied before the resume event is fired.
		context.getServiceManager().getLbpmFollowService().updateFollowInfo(context);
		context.getServiceManager().getLbpmFollowService().doFollow(context);
		context.fire(new NodeResumeOperationEvent(parameters));
		return this.getExecuteResult(context, parameters);
	}

 	@Override
    protected String getActionNameForOpinion(TaskExecutionContext context,
			OperationParameters parameters) {
		// A "{0}-{1}" pattern with two resource keys: the identity label and the resume label.
		return "{0}-{1}%%sys-lbpmservice:lbpmProcess.processor.identity.process;sys-lbpmservice:lbpmOperations.fdOperType.processor.resume";
	}

    @Override
    protected String getActionInfoForOpinion(TaskExecutionContext context,
                                             OperationParameters parameters) {
        // With language support enabled the JSON form replaces the plain operation name.
        if(NodeInstanceUtils.isLangSuportEnabled()){
            return getActionInfoForOpinion4Lang(context, parameters);
        }
        String operationName = getOperationName(parameters);
        if (StringUtil.isNotNull(operationName)) {
            return operationName;
        }
		return "sys-lbpmservice:lbpmOperations.fdOperType.processor.resume";
	}

	/**
	 * 意见中记录json，便于多语言的输出显示
	 * @param context
	 * @param parameters
	 * @return
	 */
	protected String getActionInfoForOpinion4Lang(TaskExecutionContext context,
			OperationParameters parameters) {
		JSONObject opr = new JSONObject();
		opr.accumulate("type", "opr");
		opr.accumulate("value", parameters.getOperationType());

		String operationName = this.getOperationName(parameters);
		opr.accumulate("def", operationName);
		// The JSON is returned only when an operation name exists; otherwise the bare resume key
		// is returned.
		if (StringUtil.isNotNull(operationName)) {
			return opr.toString();
		}
		return "sys-lbpmservice:lbpmOperations.fdOperType.processor.resume";
	}
}
