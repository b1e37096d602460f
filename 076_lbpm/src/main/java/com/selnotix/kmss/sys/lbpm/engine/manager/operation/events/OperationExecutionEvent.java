/*
 * Abstract base for the operation execution events: it stores the task execution context,
 * operation parameters and execute result given at construction and exposes each through a getter.
 * None of the shown subclasses adds state, and the fields are protected so subclasses can reach
 * them directly.
 */
package com.selnotix.kmss.sys.lbpm.engine.manager.operation.events;

import com.selnotix.kmss.sys.lbpm.engine.manager.operation.ExecuteResult;
import com.selnotix.kmss.sys.lbpm.engine.manager.operation.OperationParameters;
import com.selnotix.kmss.sys.lbpm.engine.manager.task.TaskExecutionContext;
import com.selnotix.kmss.sys.lbpm.pvm.event.EngineEvent;

public abstract class OperationExecutionEvent extends EngineEvent {
    protected ExecuteResult result;

    protected TaskExecutionContext context;

    protected OperationParameters parameters;

    public OperationExecutionEvent(TaskExecutionContext context, OperationParameters parameters, ExecuteResult result) {
        // Every operation event passes false for both base-class flags; their meaning is defined
        // in EngineEvent.
        super(false, false);
        this.context = context;
        this.parameters = parameters;
        this.result = result;
    }

    public TaskExecutionContext getContext() {
        return context;
    }

    public OperationParameters getParameters() {
        return parameters;
    }

    public ExecuteResult getExecuteResult() {
        return result;
    }

}
