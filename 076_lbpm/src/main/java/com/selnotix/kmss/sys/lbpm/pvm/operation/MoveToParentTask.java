/*
 * Resumes a parent execution after a child left: its transition becomes one from its own activity
 * to the previous transition's target, then the behaviour is called again through Signal in COMMON
 * mode or PrepareStatement in PREPARESTATEMENT mode.
 */
package com.selnotix.kmss.sys.lbpm.pvm.operation;

import com.selnotix.kmss.sys.lbpm.pvm.builder.Transition;
import com.selnotix.kmss.sys.lbpm.pvm.builder.TransitionWraper;
import com.selnotix.kmss.sys.lbpm.pvm.execution.ExecutionWraper;

/**
 * 移动闭包至父节点的原子操作
 * 
 */
public class MoveToParentTask implements AtomicOperation {
	public void propagate(ExecutionWraper execution) {
		// Set by TransitionEndTask's parent route just before this runs; it must be non-null here.
		Transition transition = execution.getTransition();

		execution.setTransition(new TransitionWraper(execution.getRelatedActivity(), transition.getDestination()));
		if (execution.getMode() == ExecutionWraper.Mode.COMMON) {
			execution.performAtomicOperation(new Signal(null, null));
		} else if (execution.getMode() == ExecutionWraper.Mode.PREPARESTATEMENT) {
			execution.performAtomicOperation(new PrepareStatement(null, null));
		}
	}

	public boolean allowRepeat() {
		return true;
	}

	@Override
	public String toString() {
		// This name is what Operation.getAtomicOperation matches.
		return "MoveToParentTask";
	}
}
