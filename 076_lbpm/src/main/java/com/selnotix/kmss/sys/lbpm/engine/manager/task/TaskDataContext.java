/*
 * Holds the request-derived inputs that a task data access needs: process id, task id, task type
 * and model name taken from request parameters, plus a map of the remaining request parameters.
 * The set of sub-task types is computed from the persisted process through the AccessManager on
 * first request and cached after that.
 */
package com.selnotix.kmss.sys.lbpm.engine.manager.task;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.sys.lbpm.engine.persistence.AccessManager;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmProcess;
import com.selnotix.kmss.sys.lbpm.pvm.execution.Execution;
import com.selnotix.kmss.util.StringUtil;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

public class TaskDataContext {
    private AccessManager accessManager;
    private String processId;
    private String taskId;
    private String taskType;
    private Collection<String> subTaskTypes;
    private String modelName;
    /**
     * Keys are request parameter names. A value is a String when the parameter had one value, and
     * otherwise the whole String array.
     */
    private Map<String, Object> params = new HashMap<String, Object>();

    public TaskDataContext(RequestContext requestInfo, AccessManager accessManager) {
        this.accessManager = accessManager;
        this.processId = requestInfo.getParameter("processId");
        this.taskId = requestInfo.getParameter("taskId");
        this.taskType = requestInfo.getParameter("taskType");
        this.modelName = requestInfo.getParameter("modelName");
        initParams(requestInfo);
    }

    private void initParams(RequestContext requestInfo) {
        Map<?, ?> parameterMap = requestInfo.getRequest().getParameterMap();
        if (parameterMap == null) {
            return;
        }
        Iterator<?> iters = parameterMap.entrySet().iterator();
        while (iters.hasNext()) {
            Map.Entry<?, ?> entry = (Map.Entry<?, ?>) iters.next();
            String key = entry.getKey().toString();
            // s_bean and s_name are kept out of the map, and parameters with a null or empty value
            // array are dropped.
            if ("s_bean".equals(key) || "s_name".equals(key)) {
                continue;
            }
            String[] values = (String[]) entry.getValue();
            if (values == null || values.length == 0) {
                continue;
            }
            // Example: a=1&b=2&b=3 maps a to "1" and b to the array {"2","3"}.
            this.params.put(key, values.length == 1 ? values[0] : values);
        }
    }

    protected Map<String, Object> getParams() {
        return this.params;
    }

    public String getProcessId() {
        return this.processId;
    }

    public String getTaskId() {
        return this.taskId;
    }

    public String getTaskType() {
        return this.taskType;
    }

    public Collection<String> getSubTaskTypes() {
        // Computed once; later calls return the same cached collection without querying the
        // process again.
        if (this.subTaskTypes == null) {
            this.subTaskTypes = findSubTaskExecution();
        }
        return this.subTaskTypes;
    }

    public String getModelName() {
        return this.modelName;
    }

    public Object getParam(String key) {
        return this.params.get(key);
    }

    public String getParamString(String key) {
        // Throws ClassCastException when the parameter had several values, because the stored
        // value is then a String array.
        return (String) getParam(key);
    }

    /**
     * Needs processId and taskType. Collects the distinct, non-empty activity types of executions
     * whose parent's activity type equals this context's task type.
     */
    private Collection<String> findSubTaskExecution() {
        Collection<String> results = new HashSet<String>();
        LbpmProcess process = this.accessManager.get(LbpmProcess.class,
                this.processId);
        for (Execution execution : process.getFdExecutions()) {
            Execution parent = execution.getFdParent();
            if (parent != null && parent.getFdActivityType().equals(this.taskType)
                    && StringUtil.isNotNull(execution.getFdActivityType())) {
                results.add(execution.getFdActivityType());
            }
        }
        return results;
    }

    /**
     * Resolves the given task type under this context's model name, which need not be the
     * request's own taskType.
     */
    public ITaskDataAccess getTaskDataAccess(String taskType) {
        TaskTypeManager typeManager = TaskTypeManager.getInstance();
        TaskType task = typeManager.getType(taskType, this.modelName);
        return task.getTaskDataAccess();
    }

    public AccessManager getAccessManager() {
        return this.accessManager;
    }
}
