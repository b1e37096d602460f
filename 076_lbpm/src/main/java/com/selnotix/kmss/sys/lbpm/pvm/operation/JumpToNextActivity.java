/*
 * Carries out a jump from the current execution to the destination held by a JumpNextTaskEvent.
 * propagate first abandons executions that conflict with the jump, then walks the event's task
 * execution holder chain to reuse, reset or create the executions leading to the destination, and
 * finally points the result at the destination and runs "TransitionStartTask". Both phases have a
 * special path when the current execution's name starts with "Sub" and its node's group contains
 * the destination. Executions match by fdId; activities and tasks match by id and type.
 */
package com.selnotix.kmss.sys.lbpm.pvm.operation;

import com.selnotix.kmss.sys.lbpm.engine.builder.NodeDefinition;
import com.selnotix.kmss.sys.lbpm.pvm.builder.Activity;
import com.selnotix.kmss.sys.lbpm.pvm.builder.Task;
import com.selnotix.kmss.sys.lbpm.pvm.builder.TransitionWraper;
import com.selnotix.kmss.sys.lbpm.pvm.event.JumpNextTaskEvent;
import com.selnotix.kmss.sys.lbpm.pvm.execution.ExecutionWraper;
import com.selnotix.kmss.sys.lbpm.pvm.execution.TaskExecutionHolder;
import com.selnotix.kmss.sys.lbpmservice.node.group.AbstractGroupNode;
import com.selnotix.kmss.util.StringUtil;

import java.util.Iterator;
import java.util.LinkedList;

import org.springframework.util.StringUtils;

/**
 * 
 * <P>
 * 跳转到指定节点
 */
public class JumpToNextActivity implements AtomicOperation {

	private JumpNextTaskEvent jumpEvent;

	private Activity destination;

	public JumpToNextActivity(JumpNextTaskEvent jumpEvent) {
		this.jumpEvent = jumpEvent;
		this.destination = jumpEvent.getDestination();
	}

	@Override
	public void propagate(ExecutionWraper execution) {
		// Abandonment runs before the chain is built, so getNextExecution works on the executions
		// left after that step.
		abandonCurrentConcurrentIfRequired(execution);
		ExecutionWraper propagate = getNextExecution(execution);
		propagate.setActivity(destination);
		propagate.setTransition(new TransitionWraper(destination, null));
		propagate.performAtomicOperation("TransitionStartTask");
	}

	@Override
	public boolean allowRepeat() {
		return true;
	}

	// 从当前任务执行体到将要创建的最近一个目标节点的任务执行体建立链接（TEH链表）
	// 如果有必要就创建之间的关联的节点执行体
	// 返回有目标节点的任务生成体
	private ExecutionWraper getNextExecution(ExecutionWraper current) {
		// Holders are added at the front while walking fdParent upward, so the list runs root
		// first: holder C with parent B with parent A gives [A, B, C].
		LinkedList<TaskExecutionHolder> holders = new LinkedList<TaskExecutionHolder>();
		TaskExecutionHolder holderToUse = jumpEvent.getNextExecutionHolder();
		while (holderToUse != null) {
			holders.addFirst(holderToUse);
			holderToUse = holderToUse.getFdParent();
		}
		ExecutionWraper parent = current.getProcessExecution();

		// 检查目标节点是否属于当前节点所在的组节点
		boolean canModify = false;
		// Group path: the current execution is reused in place, abandoned against the destination,
		// made active and moved there, and the holder chain is skipped entirely.
		if (StringUtil.isNotNull(current.getFdName())
				&& current.getFdName().startsWith("Sub")
				&& current.getRelatedActivity() instanceof NodeDefinition) {
			AbstractGroupNode group = (AbstractGroupNode) current.getProcessDefinition()
					.findActivity(
							((NodeDefinition) current.getRelatedActivity()).getGroupNodeId());
			if (group != null && group.hasSub(destination.getId())) {
				current.abandon(false, destination);
				current.setFdState("active");
				current.setActivity(destination);
				parent = current;
				canModify = true;
			}
		}

		if (!canModify) {
			// With zero or one holder the process execution is only made active; with more it
			// takes the state and activity of the root holder.
			if (holders.size() < 2) {
				parent.setFdState("active");
			} else {
				TaskExecutionHolder holder = holders.getFirst();
				parent.setFdState(holder.getFdState());
				parent.setActivity(holder.getRelatedActivity());
			}
			// A holder with an execution id selects the next parent by searching under the current
			// one; if that execution's activity and task both differ from the holder's, it is
			// abandoned and reset to the holder's state and activity. An id-less holder creates an
			// execution only when it is last and has a parent.
			for (int i = 0; i < holders.size(); i++) {
				TaskExecutionHolder holder = holders.get(i);
				if (StringUtils.hasText(holder.getExecutionId())) {
					parent = findExecutionIn(holder, parent);
					if (!activityEquals(holder, parent)
							&& !taskEquals(holder, parent)) {
						parent.abandon(false, destination);
						parent.setFdState(holder.getFdState());
						parent.setActivity(holder.getRelatedActivity());
					}
				}
				// 如果当前TEH未生成执行体，则在最后一个处进行创建
				else if (holder.getFdParent() != null
						&& i == holders.size() - 1) {
					parent = createExecution(holder, parent);
				}
			}
		}
		return parent;
	}

	// 向上查找，检查是否已有目标执行体，如果当前执行体目标链上其他执行体，则废弃该执行体
	private void abandonCurrentConcurrentIfRequired(ExecutionWraper current) {
		ExecutionWraper dest = getParentIfNotExistDestExecution(current);
		while (dest != null) {
			if (executionEquals(dest, current)) {
				// 目标就是当前执行体
				return;
			}
			ExecutionWraper branch = getFirstInCurrentBranch(dest, current);
			if (branch != null) {
				branch.abandon(true, current.getTask(), destination);
				return;
			}
			dest = dest.getFdParent();
		}
	}

	// 如果下一节点已经存在，则返回被废弃已有的目标任务执行体
	// 否则如果没有生存目标任务执行体的前提下设置了父节点，则废弃流程实例执行体的所有孩子
	private ExecutionWraper getParentIfNotExistDestExecution(
			ExecutionWraper current) {
		ExecutionWraper process = current.getProcessExecution();

		// 检查目标节点是否属于当前节点所在的组节点
		if (StringUtil.isNotNull(current.getFdName())
				&& current.getFdName().startsWith("Sub")
				&& current.getRelatedActivity() instanceof NodeDefinition) {
			AbstractGroupNode group = (AbstractGroupNode) current.getProcessDefinition()
					.findActivity(
							((NodeDefinition) current.getRelatedActivity()).getGroupNodeId());
			if (group != null && group.hasSub(destination.getId())) {
				current.abandon(false, current.getTask(), destination);
				return null;
			} else {
				process.abandon(false, current.getTask(), destination);
				return null;
			}
		}

		TaskExecutionHolder holder = jumpEvent.getNextExecutionHolder();
		if (holder == null) {
			process.abandon(false, current.getTask(), destination);
			return null;
		} else if (!StringUtils.hasText(holder.getExecutionId())) {
			ExecutionWraper result = null;
			// With no parent holder, or no holder up the chain whose id resolves to an execution,
			// the process execution is abandoned.
			if (holder.getFdParent() == null
					|| (
							result = findFirstExecutionFromChild(current)) == null) {
				process.abandon(false, current.getTask(), destination);
				return null;
			} else {
				return result;
			}
		}
		ExecutionWraper destinationToUse = findExecutionIn(holder, process);
		// If the target execution is the current one or an ancestor of it, that target is
		// abandoned and the upward walk is skipped.
		if (executionEquals(destinationToUse, current)
				|| null != getFirstInCurrentBranch(destinationToUse, current)) {
			destinationToUse.abandon(false, current.getTask(), destination);
			return null;
		}
		return destinationToUse.getFdParent();
	}

	// 向上查找所需目标执行体的下一个节点执行体
	private ExecutionWraper getFirstInCurrentBranch(ExecutionWraper parent,
			ExecutionWraper current) {
		ExecutionWraper preToUse = current;
		ExecutionWraper currentToUse = current.getFdParent();
		while (currentToUse != null) {
			if (executionEquals(parent, currentToUse)) {
				return preToUse;
			}
			preToUse = currentToUse;
			currentToUse = currentToUse.getFdParent();
		}
		return null;
	}

	// 比较执行体是否相等
	private boolean executionEquals(ExecutionWraper execution,
			ExecutionWraper other) {
		return execution.getFdId().equals(other.getFdId());
	}

	private ExecutionWraper findFirstExecutionFromChild(
			ExecutionWraper current) {
		// Starts at the event holder itself and resolves the first holder with an id in the
		// process tree.
		TaskExecutionHolder holder = jumpEvent.getNextExecutionHolder();
		while (holder != null) {
			if (StringUtils.hasText(holder.getExecutionId())) {
				return findExecutionIn(holder, current.getProcessExecution());
			}
			holder = holder.getFdParent();
		}
		return null;
	}

	// 创建执行体的同时设置节点和状态
	private ExecutionWraper createExecution(TaskExecutionHolder holder,
			ExecutionWraper parent) {
		// The new child gets a null name; the holder's activity is used when present, otherwise
		// its task.
		ExecutionWraper execution = parent.createExecution(null);
		execution.setFdState(holder.getFdState());
		if (holder.getRelatedActivity() != null) {
			execution.setActivity(holder.getRelatedActivity());
		} else {
			execution.setTask(holder.getTask());
		}
		return execution;
	}

	// 从某节点执行体中找到指定TEH的节点执行体
	private ExecutionWraper findExecutionIn(TaskExecutionHolder holder,
			ExecutionWraper execution) {
		// Depth-first, checking a node before its children; returns the first match or null.
		if (execution.getFdId().equals(holder.getExecutionId())) {
			return execution;
		}
		for (Iterator<ExecutionWraper> iterator = execution.getExecutions()
				.iterator(); iterator.hasNext();) {
			ExecutionWraper child = iterator.next();
			ExecutionWraper result = findExecutionIn(holder, child);
			if (result != null) {
				return result;
			}
		}
		return null;
	}

	private boolean taskEquals(TaskExecutionHolder holder,
			ExecutionWraper execution) {
		return taskEquals(holder.getTask(), execution.getTask());
	}

	/**
	 * Equal only when both are non-null with the same fdId and activity type; a null on either
	 * side counts as different.
	 */
	private boolean taskEquals(Task holder, Task task) {
		if (holder != null && task != null) {
			if (holder.getFdId().equals(task.getFdId())
					&& holder.getFdActivityType().equals(
							task.getFdActivityType())) {
				return true;
			}
			return false;
		}
		return false;
	}

	private boolean activityEquals(TaskExecutionHolder holder,
			ExecutionWraper execution) {
		return activityEquals(holder.getRelatedActivity(), execution
				.getRelatedActivity());
	}

	private boolean activityEquals(Activity holder, Activity activity) {
		if (holder != null && activity != null) {
			if (holder.getId().equals(activity.getId())
					&& holder.getType().equals(activity.getType())) {
				return true;
			}
			return false;
		}
		return false;
	}
}
