/*
 * Creates a task instance from a node definition, or looks one up by process and task id, both
 * taking execution parameters.
 */
package com.selnotix.kmss.sys.lbpm.engine.manager.task;

import com.selnotix.kmss.sys.lbpm.engine.builder.NodeDefinition;
import com.selnotix.kmss.sys.lbpm.engine.builder.TaskInstance;
import com.selnotix.kmss.sys.lbpm.engine.manager.ExecutionParameters;

public interface ITaskProvider {
    public TaskInstance createTask(NodeDefinition nodeDefinition, ExecutionParameters parameters);

    public TaskInstance getTask(String processId, String taskId, ExecutionParameters parameters);

}
