/*
 * Operation execution event that forwards the task context, operation parameters and execute
 * result to the base class unchanged, adding nothing, so listeners can identify it only by its
 * class.
 */
package com.selnotix.kmss.sys.lbpm.engine.manager.operation.events;

import com.selnotix.kmss.sys.lbpm.engine.manager.operation.ExecuteResult;
import com.selnotix.kmss.sys.lbpm.engine.manager.operation.OperationParameters;
import com.selnotix.kmss.sys.lbpm.engine.manager.task.TaskExecutionContext;

public class SystemOperationExecutionEvent extends OperationExecutionEvent {
    public SystemOperationExecutionEvent(TaskExecutionContext context, OperationParameters parameters,
            ExecuteResult result) {
        super(context, parameters, result);
    }

}
