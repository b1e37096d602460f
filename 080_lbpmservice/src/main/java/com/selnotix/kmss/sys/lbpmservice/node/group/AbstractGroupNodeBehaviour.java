/*
 * Runs a group node. execute moves the execution to the group's start node and writes the node
 * definition's entry log. When the sub-flow signals that it has finished, the default outgoing
 * transition is taken and this behaviour's exit log is written. Subclasses supply both log
 * methods. A private atomic operation can create a named child execution placed on a given
 * activity.
 */
package com.selnotix.kmss.sys.lbpmservice.node.group;

import com.selnotix.kmss.sys.lbpm.engine.manager.task.TaskExecutionContext;
import com.selnotix.kmss.sys.lbpm.engine.task.AbstractAutoNodeBehaviour;
import com.selnotix.kmss.sys.lbpm.pvm.builder.Activity;
import com.selnotix.kmss.sys.lbpm.pvm.builder.TransitionWraper;
import com.selnotix.kmss.sys.lbpm.pvm.execution.ExecutionWraper;
import com.selnotix.kmss.sys.lbpm.pvm.operation.AtomicOperation;

/**
 * 子流程节点相关操作(如前准备/后处理事件等)
 *
 */
public abstract class AbstractGroupNodeBehaviour extends
		AbstractAutoNodeBehaviour {

	@Override
	public void execute(TaskExecutionContext context) throws Exception {
		// The node definition must be an AbstractGroupNode, and its lazily resolved start node is
		// the target. The entry log is written by the node definition's addInLog, not by this
		// class's abstract one.
		AbstractGroupNode groupNode = (AbstractGroupNode) context
				.getNodeDefinition();
		GroupStartNode subProcessStartNode = groupNode.getInitial();
		// 流转到子流程的开始节点，并记录进入日志
		context.takeNodeId(subProcessStartNode.getId());
		groupNode.addInLog(context);

	}

	/**
	 * 记录进入日志
	 * 
	 * @param context
	 */
	protected abstract void addInLog(TaskExecutionContext context);

	/**
	 * 记录离开日志
	 * 
	 * @param context
	 */
	protected abstract void addOutLog(TaskExecutionContext context);

	/**
	 * 子流程结束后走默认转向并记录离开日志
	 */
	@Override
	public void signalForSubTaskFinished(TaskExecutionContext context) throws Exception {
		// The default transition is taken first, and the exit log is written after it.
		context.takeDefaultTransition();

		addOutLog(context);
	}

	

	/**
	 * propagate creates a child execution with the stored name and places it on the stored
	 * activity. It gives the child a transition built from that activity and null, then performs
	 * TransitionStartTask. allowRepeat returns true.
	 */
	private class MoveToSubStartTask implements AtomicOperation {

		private String name;

		private Activity activity;

		public MoveToSubStartTask(String executionName, Activity activity) {
			this.name = executionName;
			this.activity = activity;

		}

		@Override
		public void propagate(ExecutionWraper execution) {
			ExecutionWraper propagatingExecution = execution
					.createExecution(name);
			propagatingExecution.setActivity(activity);
			propagatingExecution.setTransition(new TransitionWraper(activity,
					null));
			propagatingExecution.performAtomicOperation("TransitionStartTask");
		}

		@Override
		public boolean allowRepeat() {
			return true;
		}
	}

}
