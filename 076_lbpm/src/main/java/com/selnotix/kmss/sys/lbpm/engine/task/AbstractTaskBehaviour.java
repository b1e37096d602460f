/*
 * Template for task behaviours that hands each operation to the OperationTypeManager singleton and
 * reacts to the status it returns. prepareForOperate and signalForOperate do nothing when the
 * result or its status is null. On the finished status "30", the signal path saves the new status,
 * runs postOperationFinish and then onTaskFinish, and makes sure a transition is set. abandon
 * marks the task "00" between the two finish hooks. Subclasses decide how a task is saved
 * (updateTask) and what the finish hooks do.
 */
package com.selnotix.kmss.sys.lbpm.engine.task;

import com.selnotix.kmss.sys.lbpm.engine.builder.TaskInstance;
import com.selnotix.kmss.sys.lbpm.engine.manager.operation.ExecuteResult;
import com.selnotix.kmss.sys.lbpm.engine.manager.operation.OperationParameters;
import com.selnotix.kmss.sys.lbpm.engine.manager.operation.OperationTypeManager;
import com.selnotix.kmss.sys.lbpm.engine.manager.task.ITaskBehaviour;
import com.selnotix.kmss.sys.lbpm.engine.manager.task.TaskExecutionContext;

/**
 * 任务行为基类。
 */
@SuppressWarnings("unchecked")
public abstract class AbstractTaskBehaviour implements ITaskBehaviour {

	@Override
	public abstract void execute(TaskExecutionContext context)
			throws Exception;

	@Override
	public void prepareForOperate(TaskExecutionContext context,
			String operType, OperationParameters parameters)
			throws Exception {
		ExecuteResult result = runPrepareOperation(context, parameters);
		if (result == null || result.getStatus() == null) {
			return;
		}
		// "30" 表示已完成
		if ("30".equals(result.getStatus())) {
			// The default transition is taken only when the operation left none on the context,
			// and it is taken before prepareTaskFinish runs.
			if (context.getTransition() == null) {
				context.takeDefaultTransition();
			}
			this.prepareTaskFinish(context, "prepare");
		}
	}

	@Override
	public abstract void prepareForSubTaskFinished(
			TaskExecutionContext context) throws Exception;

	@Override
	public void prepareBeforeSubTaskAbandonMe(
			TaskExecutionContext context) throws Exception {
		// Takes again whatever transition the context already holds; no default is chosen here.
		context.take(context.getTransition());
	}

	@Override
	public void signalForOperate(TaskExecutionContext context,
			String operType, OperationParameters parameters)
			throws Exception {
		ExecuteResult result = runOperation(context, parameters);
		if (result == null || result.getStatus() == null) {
			return;
		}
		TaskInstance task = context.getTask();
		// Saves only when the status changed; the result status is non-null here, so a task with
		// no status yet is updated too.
		if (!result.getStatus().equals(task.getFdStatus())) {
			task.setFdStatus(result.getStatus());
			updateTask(context, task);
		}
		if ("30".equals(result.getStatus())) {
			postOperationFinish(context);
			this.onTaskFinish(context);
			// Checked after onTaskFinish, so a transition set by the operation or by the finish
			// hooks wins over the default.
			if (context.getTransition() == null) {
				context.takeDefaultTransition();
			}
		}
	}

	protected void postOperationFinish(TaskExecutionContext context) {
		// executed before task finish
	}

	@Override
	public abstract void signalForSubTaskFinished(
			TaskExecutionContext context) throws Exception;

	@Override
	public void signalBeforeSubTaskAbandonMe(
			TaskExecutionContext context) throws Exception {
		context.take(context.getTransition());
	}

	@Override
	public void abandon(TaskExecutionContext context) throws Exception {
		// prepareTaskFinish runs before the status changes and onTaskFinish after it; unlike the
		// signal path, no transition is taken.
		this.prepareTaskFinish(context, "abandon");
		TaskInstance task = context.getTask();
		// "00" 表示已废弃
		if (!"00".equals(task.getFdStatus())) {
			task.setFdStatus("00");
			updateTask(context, task);
		}
		this.onTaskFinish(context);
	}

	protected ExecuteResult runPrepareOperation(
			TaskExecutionContext context, OperationParameters parameters)
			throws Exception {
		return OperationTypeManager.getInstance().prepareExecute(context,
				parameters);
	}

	protected ExecuteResult runOperation(TaskExecutionContext context,
			OperationParameters parameters) throws Exception {
		return OperationTypeManager.getInstance().execute(context,
				parameters);
	}

	protected abstract void prepareTaskFinish(
			TaskExecutionContext context, String operType) throws Exception;

	protected abstract void onTaskFinish(TaskExecutionContext context)
			throws Exception;

	protected abstract void updateTask(TaskExecutionContext context,
			TaskInstance task);
}
