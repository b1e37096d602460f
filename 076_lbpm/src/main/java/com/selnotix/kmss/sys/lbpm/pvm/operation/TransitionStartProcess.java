/*
 * Starts a process by placing an execution on the starting activity and on every activity that
 * encloses it, then fires an enter-task event on the innermost one. propagate calls
 * initializeScopes, which uses getInitialActivity to pick the start and walks up its parent chain.
 * It then walks back down that chain and creates one execution per nesting level.
 */
package com.selnotix.kmss.sys.lbpm.pvm.operation;

import com.selnotix.kmss.sys.lbpm.pvm.WorkflowRuntimeException;
import com.selnotix.kmss.sys.lbpm.pvm.builder.Activity;
import com.selnotix.kmss.sys.lbpm.pvm.builder.Transition;
import com.selnotix.kmss.sys.lbpm.pvm.event.EnterTaskEvent;
import com.selnotix.kmss.sys.lbpm.pvm.execution.ExecutionWraper;

import java.util.LinkedList;

/**
 * 初始化子流程块，并给初始化的任务发送消息（启动流程时调用）
 */
public class TransitionStartProcess implements AtomicOperation {

	@Override
    public void propagate(ExecutionWraper execution) {
		ExecutionWraper taskExecution = initializeScopes(execution);
		taskExecution.fire(new EnterTaskEvent(), taskExecution.getTask(),
				"ExecuteTask");
	}

	/**
	 * initializeScopes方法用于流程启动时， <br>
	 * 沿着上级路径找出起始节点的所有上级活动，从最外层开始逐一创建execution并进入对应活动。
	 */
	private ExecutionWraper initializeScopes(ExecutionWraper rootExecution) {
		// Holds activities from outermost to innermost. For a start C inside B inside A, C is
		// added first, then B and A are each pushed to the front, giving [A, B, C].
		LinkedList<Activity> activities = new LinkedList<Activity>();
		Activity activity = getInitialActivity(rootExecution);
		if (activity == null) {
			throw new WorkflowRuntimeException("没找到起始节点，无法启动流程");
		}
		activities.add(activity);
		activity = activity.getParentActivity();
		while (activity != null) {
			activities.addFirst(activity);
			activity = activity.getParentActivity();
		}
		ExecutionWraper parentExecution = null;
		for (Activity scopeActivity : activities) {
			// The root execution takes the outermost activity, and each deeper level gets a child
			// of the previous execution. So [A, B, C] yields root on A, a child on B and a
			// grandchild on C, and the grandchild is returned.
			parentExecution = (parentExecution == null ? rootExecution
					: parentExecution.createExecution(null));
			parentExecution.setActivity(scopeActivity);
		}
		return parentExecution;
	}

	private Activity getInitialActivity(ExecutionWraper rootExecution) {
		Transition transition = rootExecution.getTransition();
		Activity activity = null;
		// The process definition's initial activity is used when there is no transition or it has
		// no destination.
		if ((transition == null) || (transition.getDestination() == null)) {
			activity = rootExecution.getProcessDefinition().getInitial();
		} else {
			activity = transition.getDestination();
		}
		return activity;
	}

	@Override
	public boolean allowRepeat() {
		return true;
	}
}
