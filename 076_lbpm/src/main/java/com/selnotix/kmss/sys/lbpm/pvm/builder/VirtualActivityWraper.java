/*
 * Adapts a task and the execution running it to the Activity interface. The task supplies the
 * type, and the parent activity is resolved lazily through the parent execution. The graph methods
 * all return null. Identity rests on the activity type alone.
 */
package com.selnotix.kmss.sys.lbpm.pvm.builder;

import com.selnotix.kmss.sys.lbpm.pvm.execution.Execution;
import com.selnotix.kmss.sys.lbpm.pvm.execution.ExecutionWraper;

import java.util.List;

public class VirtualActivityWraper implements VirtualActivity {
    private ExecutionWraper execution;

    private Task task;

    private Activity parent = null;

    public VirtualActivityWraper(Execution execution, Task task) {
        // The cast requires the execution to be an ExecutionWraper; anything else throws
        // ClassCastException.
        this.execution = (ExecutionWraper) execution;
        this.task = task;
    }

    @Override
    public Task getTask() {
        return this.task;
    }

    @Override
    public Activity getParentActivity() {
        // A null result is not cached, so with no parent the lookup repeats on every call.
        if (parent == null) {
            parent = initParentActivity();
        }
        return parent;
    }

    private Activity initParentActivity() {
        ExecutionWraper parentExecution = this.execution.getFdParent();
        if (parentExecution != null) {
            // The parent is whatever activity the parent execution reports.
            return parentExecution.getRelatedActivity();
        }
        return null;
    }

    @Override
    public String getType() {
        return this.getTask().getFdActivityType();
    }

    @Override
    public Activity findActivity(String activityId) {
        // This node has no id, children or transitions, so every lookup here returns null.
        return null;
    }

    @Override
    public String getId() {
        return null;
    }

    @Override
    public Transition getDefaultOutgoingTransition() {
        return null;
    }

    @Override
    public List<? extends Transition> getIncomingTransitions() {
        return null;
    }

    @Override
    public Transition getOutgoingTransition(String transitionName) {
        return null;
    }

    @Override
    public List<? extends Transition> getOutgoingTransitions() {
        return null;
    }


    @Override
    public int hashCode() {
        // Built from the type alone, to stay consistent with equals.
        return 29 * this.getType().hashCode();
    }

    @Override
    public boolean equals(Object activity) {
        if (! (activity instanceof VirtualActivity)) {
            return false;
        }
        VirtualActivity other = (VirtualActivity)activity;
        // Any two virtual activities with the same type are equal, even if they wrap different
        // tasks.
        return this.getType().equals(other.getType());
    }
}
