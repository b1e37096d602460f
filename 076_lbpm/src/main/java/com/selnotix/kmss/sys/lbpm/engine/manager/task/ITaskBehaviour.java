/*
 * Contract for a task type's runtime behaviour: executing a task, paired prepare and signal
 * methods for an operation, for a sub-task finishing and for a sub-task about to abandon this
 * task, and abandoning the task. Every method receives the task execution context and may throw
 * any exception.
 */
package com.selnotix.kmss.sys.lbpm.engine.manager.task;

import com.selnotix.kmss.sys.lbpm.engine.manager.operation.OperationParameters;

public interface ITaskBehaviour {
    public void execute(TaskExecutionContext context) throws Exception;

    public void prepareForOperate(TaskExecutionContext context, String taskOperation,
            OperationParameters parameters) throws Exception;

    public void signalForOperate(TaskExecutionContext context, String taskOperation,
            OperationParameters parameters) throws Exception;

    public void prepareForSubTaskFinished(TaskExecutionContext context) throws Exception;

    public void signalForSubTaskFinished(TaskExecutionContext context) throws Exception;

    public void prepareBeforeSubTaskAbandonMe(TaskExecutionContext context) throws Exception;

    public void signalBeforeSubTaskAbandonMe(TaskExecutionContext context) throws Exception;

    public void abandon(TaskExecutionContext context) throws Exception;

}
