/*
 * Retries a process in error by moving chosen entries of its error queue back to the queue.
 * Availability and checkData both require process.isError(). execute copies each selected entry to
 * the queue table and deletes it from the error queue. It sets the process status to "20" once
 * every entry of the process has moved, passes an optional "rerunIfError" value on as a temporary
 * parameter, and fires AdminRetryQueueOperationEvent.
 */
package com.selnotix.kmss.sys.lbpmservice.operation.admin;

import com.selnotix.kmss.sys.lbpm.engine.exception.OperationCheckFailureExcepiton;
import com.selnotix.kmss.sys.lbpm.engine.manager.operation.ExecuteResult;
import com.selnotix.kmss.sys.lbpm.engine.manager.operation.OperationCheckerParameters;
import com.selnotix.kmss.sys.lbpm.engine.manager.operation.OperationParameters;
import com.selnotix.kmss.sys.lbpm.engine.manager.task.TaskExecutionContext;
import com.selnotix.kmss.sys.lbpm.engine.operation.AbstractManualOperationBehaviour;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmErrorQueue;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.sf.json.JSONObject;

/**
 * 对出错的流程重试(异步队列存的信息)
 * 
 */
public class AdminRetryQueueOperationBehaviour extends
		AbstractManualOperationBehaviour {

	@Override
	protected String getActionInfoForOpinion(TaskExecutionContext context,
			OperationParameters parameters) {
		return "sys-lbpmservice-operation-admin:lbpmOperations.fdOperType.processor.retry.behaviour";
	}

	@Override
	protected String getActionNameForOpinion(TaskExecutionContext context,
			OperationParameters parameters) {
		return "{0}-{1}%%sys-lbpmservice-operation-admin:lbpmProcess.processor.identity.authority;sys-lbpmservice-operation-admin:lbpmOperations.fdOperType.processor.retry.behaviour";
	}

	@Override
	protected ExecuteResult getExecuteResult(TaskExecutionContext context,
			OperationParameters parameters) {
		return ExecuteResult.EMPTYRESULT;
	}

	@Override
	public void checkData(OperationCheckerParameters checkParam,
			OperationParameters operParam) throws OperationCheckFailureExcepiton {
		// 只有出错的流程才能重试
		if (!checkParam.getProcess().isError()) {
			throw new OperationCheckFailureExcepiton("流程状态不对");
		}
	}

	@Override
	public ExecuteResult execute(TaskExecutionContext context,
			OperationParameters parameters) throws Exception {
		@SuppressWarnings("unchecked")
		List<LbpmErrorQueue> errorQueues = context
				.getAccessManager()
				.find(
						"LbpmErrorQueue.findByProcessId",
						new Object[] { context.getProcessInstance().getFdId() });
		
		// 拷贝到queue表
		String idstr = getParamStringValue(parameters, "errorQueueIds");
		// errorQueueIds is a ";"-separated list of error-queue ids.
		String[] ids = idstr.split(";");
		Set<String> processQueueIds = new HashSet<String>();
		for (LbpmErrorQueue errorQueue : errorQueues) {
			processQueueIds.add(errorQueue.getFdId());
		}
		int handled = 0;
		for (String id : ids) {
			// Removing from the set skips ids that do not belong to this process, as well as
			// repeats. For entries A and B and input "A;A;C", A is copied once, the second A and C
			// are skipped, handled is 1, and the status stays unchanged.
			if (!processQueueIds.remove(id)) {
				continue;
			}
			context.getAccessManager().execute(
					"LbpmErrorQueue.copyErrorQueueToQueueById", new Object[] { id });
			context.getAccessManager().delete(LbpmErrorQueue.class, id);
			handled++;
		}
		// The status is set to "20" only when the handled count equals all of this process's error
		// entries; a partial retry leaves the status as it was.
		if (errorQueues.size() == handled) {
			context.getProcessInstance().setFdStatus("20");
		}
		JSONObject paramObj = JSONObject.fromObject(parameters.getParameter());
		// The key is optional; when it is missing no temporary parameter is set.
		if(paramObj.has("rerunIfError")){
			String rerunIfError = paramObj.getString("rerunIfError");
			context.getExecuteParameters().getTempParameters().put("rerunIfError", rerunIfError);
		}
		context.fire(new AdminRetryQueueOperationEvent(parameters));
		return getExecuteResult(context, parameters);
	}

	@Override
	protected boolean checkOperationInfo(OperationCheckerParameters checkParam) {
		// The same condition that checkData enforces.
		return checkParam.getProcess().isError();
	}
	
}
