/*
 * Operation execution event with no state or behaviour of its own: the constructor hands context,
 * parameters and result to the base class, and its only distinguishing feature is its concrete
 * type.
 */
package com.selnotix.kmss.sys.lbpm.engine.manager.operation.events;

import com.selnotix.kmss.sys.lbpm.engine.manager.operation.ExecuteResult;
import com.selnotix.kmss.sys.lbpm.engine.manager.operation.OperationParameters;
import com.selnotix.kmss.sys.lbpm.engine.manager.task.TaskExecutionContext;

public class BranchAdminOperationExecutionEvent extends OperationExecutionEvent {
    public BranchAdminOperationExecutionEvent(TaskExecutionContext context, OperationParameters parameters,
            ExecuteResult result) {
        super(context, parameters, result);

    }
}
