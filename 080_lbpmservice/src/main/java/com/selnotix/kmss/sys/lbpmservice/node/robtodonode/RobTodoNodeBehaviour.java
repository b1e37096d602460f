/*
 * Controls a node where any of several handlers may take one task. On execute, the subtask kind is
 * stored on the node instance: "robtodoWorkitem" when there is more than one handler, otherwise
 * "reviewWorkitem", and the review handle sends the task to the handlers. When a "robtodoWorkitem"
 * subtask finishes, the kind is switched to "reviewWorkitem" and an approved temporary org is
 * created. If the review handle does not consume the signal, the current user becomes the sole
 * handler and the node waits. getSubTaskType reads the same stored kind.
 */
package com.selnotix.kmss.sys.lbpmservice.node.robtodonode;

import com.selnotix.kmss.sys.lbpm.engine.manager.task.TaskExecutionContext;
import com.selnotix.kmss.sys.lbpmservice.node.support.AbstractManualNodeBehaviour;
import com.selnotix.kmss.sys.lbpmservice.node.support.DefaultManualNodeBehaviour;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 抢办节点的节点实例处理类。<br>
 * 仅用于处理节点运行及子任务完成时的流程控制。
 */
public class RobTodoNodeBehaviour extends DefaultManualNodeBehaviour {

	/**
	 * Node-instance parameter key holding the current subtask kind; RobtodoNodeWorkitemBehaviour
	 * also writes it.
	 */
	public static final String ROB_TODO_NODE_SUBTASK_KEY = "robtodoNodeSubTaskKey";

	/**
	 * 子任务类型为robtodoWorkitem时,表示处理人待办，否则就是审批过程的子任务
	 */
	@Override
	protected boolean doExecute(TaskExecutionContext context) throws Exception {
		List<SysOrgElement> handlers = getHandlers(context);
		if (!ArrayUtil.isEmpty(handlers)) {
			context.getProcessParameters().addInstanceParamValue(
							context.getNodeInstance(),
					ROB_TODO_NODE_SUBTASK_KEY,
					handlers.size() > 1 ? "robtodoWorkitem" : "reviewWorkitem");
			AbstractManualNodeBehaviour.ReviewHandle reviewHandle = getReviewHandle(context);
			if (reviewHandle != null) {
				reviewHandle.execute(context, handlers);
				return true;
			}
		}
		// False when there are no handlers or no review handle, in which case no subtask kind is
		// stored.
		return false;
	}

	/**
	 * 子任务类型发生变化后，执行审批过程子任务开始方法
	 */
	@Override
	public void signalForSubTaskFinished(TaskExecutionContext context)
			throws Exception {
		String type = context.getProcessParameters().getInstanceParamValue(context.getNodeInstance(),
				ROB_TODO_NODE_SUBTASK_KEY);
		// Any other stored kind, or none, is handled as an ordinary review subtask by the parent.
		if ("robtodoWorkitem".equals(type)) {
			// 即使执行过程发生异常，也始终使下一个子任务处于审批子任务类型
			context.getProcessParameters().setInstanceParamValue(
					context.getNodeInstance(), ROB_TODO_NODE_SUBTASK_KEY,
					"reviewWorkitem");
			// 删除前一个处理人变量
			context.getExecuteParameters().removeTempParameters(
					"previousHandlerId");
			createApprovedTempOrg(context);
			AbstractManualNodeBehaviour.ReviewHandle reviewHandle = getReviewHandle(context);
			if (reviewHandle != null) {
				// When the review handle does not handle the finish, a review subtask is created
				// for the current user and the node waits for its signal.
				if (!reviewHandle.signalForSubTaskFinished(context)) {
					List<SysOrgElement> handlers = new ArrayList<SysOrgElement>();
					handlers.add(UserUtil.getUser());
					reviewHandle.execute(context, handlers);
					context.waitForSignal();
				}
			}
		} else {
			super.signalForSubTaskFinished(context);
		}
	}

	/**
	 * 获取当前子任务的类型
	 * 
	 * @param context
	 * @return
	 */
	@Override
	protected String getSubTaskType(TaskExecutionContext context) {
		String type = context.getProcessParameters().getInstanceParamValue(context.getNodeInstance(),
				ROB_TODO_NODE_SUBTASK_KEY);
		// An empty stored kind falls back to the parent's subtask type.
		if (StringUtil.isNotNull(type)) {
			return type;
		}
		return super.getSubTaskType(context);
	}

}
