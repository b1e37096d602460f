/*
 * Task-level execution context that forwards work to its TaskExecution: executing or abandoning
 * tasks, taking transitions, waiting for a signal, firing events and subscribing listeners. The
 * access and service managers are passed to AbstractExecutionContext.
 */
package com.selnotix.kmss.sys.lbpm.engine.manager.task;

import com.selnotix.kmss.sys.lbpm.engine.builder.LineTransitionImp;
import com.selnotix.kmss.sys.lbpm.engine.builder.TaskInstance;
import com.selnotix.kmss.sys.lbpm.engine.manager.AbstractExecutionContext;
import com.selnotix.kmss.sys.lbpm.engine.manager.ProcessServiceManager;
import com.selnotix.kmss.sys.lbpm.engine.manager.event.EventListenerParameters;
import com.selnotix.kmss.sys.lbpm.engine.persistence.AccessManager;
import com.selnotix.kmss.sys.lbpm.pvm.builder.Transition;
import com.selnotix.kmss.sys.lbpm.pvm.event.EngineEvent;
import com.selnotix.kmss.sys.lbpm.pvm.execution.TaskExecution;

public class TaskExecutionContext extends AbstractExecutionContext<TaskExecution> {

    public TaskExecutionContext(TaskExecution execution, AccessManager accessManager, ProcessServiceManager serviceManager) {
        super(execution, accessManager, serviceManager);
    }

    @Override
    public TaskInstance getTask() {
        // Casts the execution's task to TaskInstance; a task of any other class fails with
        // ClassCastException.
        return (TaskInstance) getExecution().getTask();
    }

    public void abandonChildren() {
        getExecution().abandonChildren();
    }

    public void abandon(TaskInstance task) {
        getExecution().abandon(task);
    }

    public void execute(TaskInstance task) {
        getExecution().execute(task);
    }

    public Transition getTransition() {
        return getExecution().getTransition();
    }

    public void take(Transition transition) {
        getExecution().take(transition);
    }

    public void takeTransitionId(String transitionId) {
        getExecution().take(transitionId);
    }

    public void takeDefaultTransition() {
        getExecution().takeDefaultTransition();
    }

    /**
     * 指定一个节点ID来往后面走，特殊情况的处理逻辑
     *
     * @param nodeId
     */
    public void takeNodeId(String nodeId) {
        // Builds a line transition from the current node definition to the given node id within
        // the same process definition. This lets the execution move to a node that has no modelled
        // outgoing line.
        LineTransitionImp transition = new LineTransitionImp();
        transition.setEndNodeId(nodeId);
        transition.setStartNodeId(this.getNodeDefinition().getId());
        transition.setProcessDefinition(this.getProcessDefinition());
        getExecution().take(transition);
    }

    /**
     * 是否已经走向默认分支上的输出线
     *
     * @return
     */
    public boolean isDefaultEnded() {
        Transition transition = getExecution().getTransition();
        // Counts as ended when no transition was taken, when the taken one is the activity's
        // default outgoing transition, or when it has no destination. Only a non-default
        // transition with a destination gives false.
        if (transition == null
                || transition.equals(getExecution().getRelatedActivity().getDefaultOutgoingTransition())
                || transition.getDestination() == null) {
            return true;
        }
        return false;
    }

    public int getAmountOfChild() {
        // Number of child executions returned by the execution.
        return getExecution().getExecutions().size();
    }

    public void waitForSignal() {
        this.getExecution().waitForSignal();
    }

    public void fire(EngineEvent event) {
        // Events and subscriptions are scoped to the current task returned by getTask().
        this.getExecution().fire(event,this.getTask());
    }

    public void subscribe(EventListenerParameters parameters) {
        this.getExecution().subscribe(this.getTask(), parameters);
    }
}
