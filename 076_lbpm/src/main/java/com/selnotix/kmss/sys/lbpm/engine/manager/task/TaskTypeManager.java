/*
 * Eager singleton registry of TaskType entries, looked up by type and model name through the
 * inherited getType.
 */
package com.selnotix.kmss.sys.lbpm.engine.manager.task;

import com.selnotix.kmss.sys.lbpm.engine.manager.AbstractTypeManager;

public class TaskTypeManager extends AbstractTypeManager<TaskType> {
    private static final TaskTypeManager instance = new TaskTypeManager();

    public static TaskTypeManager getInstance() {
        return instance;
    }

    /**
     * Private, so getInstance() returns the only instance.
     */
    private TaskTypeManager() {
    }

    @Override
    protected String getTypeName() {
        return "任务类型";
    }
}
