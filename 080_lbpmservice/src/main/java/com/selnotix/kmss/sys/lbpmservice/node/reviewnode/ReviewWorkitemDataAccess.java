/*
 * Builds a review work item's data by merging JSON data from the access object for the node's own
 * type, then from the access object for each sub-task type.
 */
package com.selnotix.kmss.sys.lbpmservice.node.reviewnode;

import com.selnotix.kmss.sys.lbpm.engine.manager.task.ITaskDataAccess;
import com.selnotix.kmss.sys.lbpm.engine.manager.task.TaskDataContext;
import com.selnotix.kmss.util.StringUtil;

import java.util.Collection;

import net.sf.json.JSONObject;

public class ReviewWorkitemDataAccess implements ITaskDataAccess {

	@Override
	public JSONObject getData(TaskDataContext context) {
		//添加父子任务
		JSONObject jsonOfParam = new JSONObject();
		addToParams( context, context.getParamString("nodeType"), jsonOfParam );
		Collection<String> subTypes = context.getSubTaskTypes();
		// Sub-task data is merged after the node-type data, so on a shared key the value from the
		// last type wins.
		for( String subType : subTypes ) {
			addToParams(context, subType, jsonOfParam);
		}
		return jsonOfParam;
	}
	
	private void addToParams(TaskDataContext context, String taskType, JSONObject result) {
		// A type that StringUtil reports as null is skipped, so a missing nodeType parameter
		// leaves only the sub-task data.
		if( StringUtil.isNotNull(taskType) ) {
			ITaskDataAccess taskDataAccess = context.getTaskDataAccess(taskType);
			// A type with no registered access object adds nothing. Otherwise putAll overwrites
			// any keys already present.
			if (taskDataAccess != null) result.putAll( taskDataAccess.getData(context) );
		}
	}
}
