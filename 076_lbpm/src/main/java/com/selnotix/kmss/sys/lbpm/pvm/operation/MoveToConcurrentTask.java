/*
 * Starts a new named child execution at a fixed activity, but only when the receiving execution is
 * in state "concurrent"; in any other state propagate does nothing. The child gets a transition
 * from that activity with no target, then runs "TransitionStartTask".
 */
package com.selnotix.kmss.sys.lbpm.pvm.operation;

import com.selnotix.kmss.sys.lbpm.pvm.builder.Activity;
import com.selnotix.kmss.sys.lbpm.pvm.builder.TransitionWraper;
import com.selnotix.kmss.sys.lbpm.pvm.execution.ExecutionWraper;

public class MoveToConcurrentTask implements AtomicOperation {

    private String name;

    private Activity activity;

    public MoveToConcurrentTask(String executionName, Activity activity) {
        this.name = executionName;
        this.activity = activity;
    }

    @Override
    public void propagate(ExecutionWraper execution) {
        if (!"concurrent".equals(execution.getFdState())) {
            return;
        }
        ExecutionWraper propagatingExecution = execution.createExecution(name);
        propagatingExecution.setActivity(activity);
        propagatingExecution.setTransition(new TransitionWraper(activity, null));
        propagatingExecution.performAtomicOperation("TransitionStartTask");
    }

    @Override
    public boolean allowRepeat() {
        return true;
    }
}
