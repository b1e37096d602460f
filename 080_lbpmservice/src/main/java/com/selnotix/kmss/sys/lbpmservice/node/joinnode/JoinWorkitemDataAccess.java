/*
 * Gathers task data for a join workitem by merging the JSON data of the node type's data access
 * and of each sub task type's data access into one object.
 */
package com.selnotix.kmss.sys.lbpmservice.node.joinnode;

import com.selnotix.kmss.sys.lbpm.engine.manager.task.ITaskDataAccess;
import com.selnotix.kmss.sys.lbpm.engine.manager.task.TaskDataContext;
import com.selnotix.kmss.util.StringUtil;

import net.sf.json.JSONObject;

public class JoinWorkitemDataAccess implements ITaskDataAccess
{
    @Override
    public JSONObject getData(TaskDataContext context)
    {
    	JSONObject jsonOfParam = new JSONObject();
        // 添加handler参数
    	addToParams(context, context.getParamString("nodeType"), jsonOfParam);
        // Sub task types are merged after the node type, so a key they share overwrites the
        // earlier value.
        for (String subTaskType : context.getSubTaskTypes()) {
        	addToParams(context, subTaskType, jsonOfParam);
		}

        return jsonOfParam;
    }
    
    private void addToParams(TaskDataContext context, 
    						 String taskType, 
    						 JSONObject result){
    	// Null or empty task types add nothing.
    	if (StringUtil.isNotNull(taskType)) {
			ITaskDataAccess access =context.getTaskDataAccess(taskType);
			result.putAll(access.getData(context));
		}
    }
}
