/*
 * Returns a task's data as a JSON object for a given data context.
 */
package com.selnotix.kmss.sys.lbpm.engine.manager.task;

import net.sf.json.JSONObject;

public interface ITaskDataAccess {
    public JSONObject getData(TaskDataContext context);

}
