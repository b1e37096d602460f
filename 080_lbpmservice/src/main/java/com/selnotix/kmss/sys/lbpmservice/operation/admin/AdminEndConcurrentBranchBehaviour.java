/*
 * Privileged-user operation that ends the current concurrent branch by moving the execution to the
 * join node that closes its concurrent scope. execute first removes the node's pending
 * notifications. It then finds the nearest ancestor execution in state "concurrent", resolves that
 * execution's activity as the split node, and asks the injected ConcurrentFinder for the scope
 * between the split and the current node. It moves to the scope's join node, stores the notify
 * options, optionally notifies active handlers, and fires AdminEndConcurrentBranchEvent.
 * setConcurrentFinder must be called before execute.
 */
package com.selnotix.kmss.sys.lbpmservice.operation.admin;

import com.selnotix.kmss.sys.lbpm.engine.builder.NodeDefinition;
import com.selnotix.kmss.sys.lbpm.engine.exception.ConcurrentNotClosedException;
import com.selnotix.kmss.sys.lbpm.engine.exception.OperationCheckFailureExcepiton;
import com.selnotix.kmss.sys.lbpm.engine.integrate.notify.NotifyContext;
import com.selnotix.kmss.sys.lbpm.engine.manager.operation.ExecuteResult;
import com.selnotix.kmss.sys.lbpm.engine.manager.operation.OperationCheckerParameters;
import com.selnotix.kmss.sys.lbpm.engine.manager.operation.OperationParameters;
import com.selnotix.kmss.sys.lbpm.engine.manager.task.TaskExecutionContext;
import com.selnotix.kmss.sys.lbpm.engine.operation.AbstractManualOperationBehaviour;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmExpecterLog;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmProcess;
import com.selnotix.kmss.sys.lbpm.engine.service.ConcurrentFinder;
import com.selnotix.kmss.sys.lbpm.engine.service.ConcurrentScope;
import com.selnotix.kmss.sys.lbpm.engine.service.ExecutionFinder;
import com.selnotix.kmss.sys.lbpm.pvm.builder.Activity;
import com.selnotix.kmss.sys.lbpm.pvm.execution.Execution;
import com.selnotix.kmss.sys.lbpmservice.support.model.LbpmSetting;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONObject;

/**
 * 特权人结束并发分支的操作类
 * 
 */
public class AdminEndConcurrentBranchBehaviour extends AbstractManualOperationBehaviour {

	@Override
	protected ExecuteResult getExecuteResult(TaskExecutionContext context, OperationParameters parameters) {
		// Overridden to return the empty result; execute returns its own result directly rather
		// than this one.
		return ExecuteResult.EMPTYRESULT;
	}

	@Override
	public void checkData(OperationCheckerParameters checkParam, OperationParameters operParam)
			throws OperationCheckFailureExcepiton {
	}

	@Override
	public ExecuteResult execute(TaskExecutionContext context, OperationParameters parameters)
			throws Exception {
		// 先删除当前节点的待办通知
		context.getServiceManager().getNotifyService().remove(context.getMainModel(),
				context.getNodeInstance());

		// 修改当前流程到合并节点
		context.takeNodeId(getJoinNode(context).getId());

		// 存放是否发送通知类型
		JSONObject paramObj = JSONObject.fromObject(parameters.getParameter());
		// Stores notify options parsed from the operation parameter JSON into the context through
		// the inherited helper, after the node has been moved.
		putNotifyTypeIntoTemp(context, paramObj);

		// 发送通知
		String isNotifyCurrentHandler = new LbpmSetting().getIsNotifyCurrentHandler();
		// Only the exact string "true" from the global setting triggers the current-handler
		// notice.
		if ("true".equals(isNotifyCurrentHandler)) {
			sendNotify(context, parameters);
		}

		// 触发事件
		context.fire(new AdminEndConcurrentBranchEvent(parameters));

		return ExecuteResult.COMPLETEDESULT;
	}

	private NodeDefinition getJoinNode(TaskExecutionContext context) {
		NodeDefinition splitNode = getSplitNode(context);
		// The finder reports an execution only on the activity that the current execution
		// occupies.
		ConcurrentScope scope = concurrentFinder.getConcurrentScope(
                splitNode,
                context.getNodeDefinition(),
                new CurrentExecutionFinder(context));
		if (scope != null) {
			return scope.getJoinNode();
		}
		// With no closed scope the split has no matching join, so the operation fails with
		// ConcurrentNotClosedException naming the split node.
		throw new ConcurrentNotClosedException("没有找到完整的包含并发开始节点（名："
				+ splitNode.getName() + ",ID:" + splitNode.getId()
                + ")的并发闭合范围");
	}

	// 查找执行实例的fdActivityId，再找到做切分的节点
	private NodeDefinition getSplitNode(TaskExecutionContext context) {
		Execution execution = getConcurrentExecution(context.getExecution());
		if (execution != null) {
			return context.getProcessDefinition().findActivity(execution.getFdActivityId());
		}
		return null;
	}

	// 获取第一个为concurrent类型的父execution
	private Execution getConcurrentExecution(Execution current) {
		// The walk starts at the given execution itself, so a concurrent execution is returned at
		// once. A branch whose parent is concurrent returns the parent, and reaching the root
		// without a match gives null.
		while (current != null) {
			if ("concurrent".equals(current.getFdState())) {
				return current;
			}
			current = current.getFdParent();
		}
		return null;
	}

	/**
	 * ExecutionFinder that knows only the execution captured at construction.
	 */
	private class CurrentExecutionFinder implements ExecutionFinder {
		private Execution execution;

		private CurrentExecutionFinder(TaskExecutionContext context) {
			this.execution = context.getExecution();
		}

		@Override
		public Execution findExecutionOnNode(Activity check) {
			// Both the activity type and the id must match the execution's; otherwise null is
			// returned.
			if (check.getType().equals(this.execution.getFdActivityType())
					&& check.getId().equals(this.execution.getFdActivityId())) {
				return this.execution;
			}
			return null;
		}
	}

	/**
	 * Injected through setConcurrentFinder; execute needs it to be set.
	 */
	private ConcurrentFinder concurrentFinder;

    @Override
    protected String getActionNameForOpinion(TaskExecutionContext context,
            OperationParameters parameters) {
        return "{0}-{1}%%sys-lbpmservice-operation-admin:lbpmProcess.processor.identity.authority;"
                + "sys-lbpmservice-operation-admin:lbpmOperations.fdOperType.processor.endconcurrentbranch";
    }

    @Override
    protected String getActionInfoForOpinion(TaskExecutionContext context,
            OperationParameters parameters) {
        // The info key, then "%%", then the current execution's name in double quotes; for
        // example, the name Branch A gives ...endconcurrentbranch.info%%"Branch A".
        return "sys-lbpmservice-operation-admin:lbpmOperations.fdOperType.processor.endconcurrentbranch.info%%"
                + "\"" + context.getExecution().getFdName()
                        + "\"";
    }

    public void setConcurrentFinder(ConcurrentFinder concurrentFinder) {
        this.concurrentFinder = concurrentFinder;
    }
    
    @Override
    protected boolean checkOperationInfo(OperationCheckerParameters checkParam) {
        // Adds the need for a concurrent ancestor to the superclass check, so the operation is
        // offered only inside a concurrent branch.
        if (super.checkOperationInfo(checkParam) && getConcurrentExecution(checkParam.getExecution()) != null) {
            return true;
        }
        return false;
    }

	/**
	 * 发送通知
	 * 
	 * @param context
	 * @param parameters
	 */
	private void sendNotify(TaskExecutionContext context, OperationParameters parameters) {
		LbpmProcess process = context.getProcessInstance();

		String messageKey = "sys-lbpmservice-operation-admin:lbpmProcess.privileger.endconcurrentbranch.notify.currhandler";
		// Recipients are the active handlers logged for the fact node of the current node
		// instance.
		NotifyContext notifyContext = new NotifyContext(getNotifyHandlers(context, process),
                messageKey, context.getNotifyType(),
                4, process,
                context.getNotifyLevel());
		// The notify level is also saved as a process instance parameter before sending.
		context.getProcessParameters().setInstanceParamValue(
				context.getProcessInstance(), "notifyLevel", context.getNotifyLevel());
		context.getServiceManager().getNotifyService().send(notifyContext);
	}

	private List<SysOrgElement> getNotifyHandlers(TaskExecutionContext context, LbpmProcess process) {
		List<SysOrgElement> handlers = new ArrayList<SysOrgElement>();
		Map<String, Object> paramInfo = new HashMap<String, Object>();
		paramInfo.put("fdProcessId", process.getFdId());
		paramInfo.put("fdFactId", context.getNodeInstance().getFdFactNodeId());
		paramInfo.put("fdIsActive", true);
		// Looks up active expecter logs by process id and fact node id; a null result yields an
		// empty list, so there are no recipients.
		List<LbpmExpecterLog> expecterLogs = context.getAccessManager().find("LbpmExpecterLog.findLogByNodeFactIdAndActive",
				paramInfo);
		if (expecterLogs != null) {
			for (LbpmExpecterLog expecterLog : expecterLogs) {
				handlers.add(expecterLog.getFdHandler());
			}
			return handlers;
		}
		return handlers;
	}
}
