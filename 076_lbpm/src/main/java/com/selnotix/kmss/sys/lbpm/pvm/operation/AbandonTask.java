/*
 * Abandons an execution's subtree depth-first, starting from the leaves and working upward, and
 * then, if requested, abandons the execution itself. For each execution it calls the behaviour's
 * abandon hook and then fires the given event with an optional DestroyScope as the follow-up. An
 * execution with no task id, or one already ended, skips the hook and the event and only runs
 * DestroyScope directly. Nothing runs while the execution is in PREPARESTATEMENT mode.
 */
package com.selnotix.kmss.sys.lbpm.pvm.operation;

import com.selnotix.kmss.sys.lbpm.pvm.WorkflowRuntimeException;
import com.selnotix.kmss.sys.lbpm.pvm.event.AbandonTaskEvent;
import com.selnotix.kmss.sys.lbpm.pvm.execution.ExecutionWraper;

import java.util.ArrayList;
import java.util.Collection;

public class AbandonTask implements SyncAtomicOperation {
	private boolean includeSelf;

	private boolean destoryScope;

	private AbandonTaskEvent event;

	public AbandonTask(boolean includeSelf, boolean destoryScope,
			AbandonTaskEvent event) {
		this.includeSelf = includeSelf;
		// destoryScope is read only for the execution itself, which is abandoned only when
		// includeSelf is true; descendants always use true.
		this.destoryScope = (includeSelf ? destoryScope : true);
		this.event = event;
	}

	@Override
	public void propagate(ExecutionWraper execution) {
		if (execution.getMode() != ExecutionWraper.Mode.PREPARESTATEMENT) {
			runAbandon(execution, this.includeSelf);
		}
	}

	@Override
	public boolean allowRepeat() {
		return true;
	}

	@Override
	public boolean isLocalScope() {
		return true;
	}

	private void runAbandon(ExecutionWraper execution, boolean includeSelf) {
		deepAbandon(execution, false);
		if (includeSelf) {
			abandon(execution, this.destoryScope);
		}
	}

	private void deepAbandon(ExecutionWraper execution, boolean parent) {
		// The children are copied into a new list before the loop, because abandoning a child can
		// run DestroyScope, whose removeExecution may change the collection that getExecutions
		// returns.
		Collection<ExecutionWraper> childExecutions = new ArrayList<>();
		childExecutions.addAll(execution.getExecutions());
		for (ExecutionWraper childExecution : childExecutions) {
			deepAbandon(childExecution, true);
		}
		if (parent) {
			abandon(execution, true);
		}
	}

	private void abandon(ExecutionWraper execution, boolean destoryScope) {
		AtomicOperation nextOpt = destoryScope ? new DestroyScope() : null;

		if ((execution.getFdTaskId() == null) || ("ended".equals(execution.getFdState()))) {
			if (nextOpt != null) {
				nextOpt.propagate(execution);
			}
			return;
		}
		// A suspended execution is set back to active before its abandon hook runs.
		if (execution.isSuspended()) {
			execution.setFdState("active");
		}
		doAbandon(execution);

		execution.fire(this.event, execution.getTask(), nextOpt);
	}

	private void doAbandon(ExecutionWraper execution) {
		try {
			execution.getBehaviour().abandon(execution);
		} catch (RuntimeException e) {
			// Runtime exceptions pass through unchanged; only checked exceptions are wrapped
			// together with the task description.
			throw e;
		} catch (Exception e) {
			throw new WorkflowRuntimeException("执行"
					+ execution.getTaskDescription() + "放弃操作出现异常", e);
		}
	}
}
