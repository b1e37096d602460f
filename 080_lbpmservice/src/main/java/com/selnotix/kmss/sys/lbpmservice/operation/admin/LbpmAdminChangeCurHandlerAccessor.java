/*
 * Builds operation parameters listing the current workitems of the task's node. getParams queries
 * workitems of this process with the task node's activity id and type and status "20" or "50". It
 * returns them under "currentWorkitemList", each with its id, activity type, and expecter id and
 * name. When none are found it returns an empty JSON object. accessManager has to be injected
 * through the setter before getParams is called.
 */
package com.selnotix.kmss.sys.lbpmservice.operation.admin;

import com.selnotix.kmss.sys.lbpm.engine.manager.operation.IOperationParamAccessor;
import com.selnotix.kmss.sys.lbpm.engine.manager.operation.OperationParamContext;
import com.selnotix.kmss.sys.lbpm.engine.persistence.AccessManager;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmWorkitem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public class LbpmAdminChangeCurHandlerAccessor implements IOperationParamAccessor {

	/**
	 * Injected through setAccessManager and used by getCurrentWorkitems for the query.
	 */
	private AccessManager accessManager;

	@Override
	public JSONObject getParams(OperationParamContext context) {
		JSONObject rtn = new JSONObject();
		List<LbpmWorkitem> workitems = getCurrentWorkitems(context);
		if(workitems == null || workitems.isEmpty()) {
			// No workitems yields an empty JSON object without the "currentWorkitemList" key.
			return rtn;
		}
		JSONArray itemArray = new JSONArray();
		for (LbpmWorkitem workitem : workitems) {
			JSONObject obj = new JSONObject();
			obj.accumulate("id", workitem.getFdId());
			obj.accumulate("activityType", workitem.getFdActivityType());
			// Every returned workitem needs an expecter, since its id and name are read here.
			obj.accumulate("handlerId", workitem.getFdExpecter().getFdId());
			obj.accumulate("handlerName", workitem.getFdExpecter().getFdName());
			itemArray.add(obj);
		}
		rtn.accumulate("currentWorkitemList", itemArray);
		return rtn;
	}

	/**
	 * 获取当前待办
	 * 
	 * @param context
	 * @return
	 */
	private List<LbpmWorkitem> getCurrentWorkitems(
			OperationParamContext context) {
		List<String> status = new ArrayList<String>();
		status.add("20");
		status.add("50");
		
		Map<String, Object> paramInfo = new HashMap<String, Object>();
		paramInfo.put("fdProcessId", context.getProcessInstanceInfo().getProcessInstance().getFdId());
		// Workitems are matched by process id plus the task node's activity id and type, limited
		// to the two statuses above.
		paramInfo.put("factNodeId", context.getTask().getFdNode().getFdActivityId());
		paramInfo.put("fdNodeType", context.getTask().getFdNode().getFdActivityType());
		paramInfo.put("fdStatus", status);
		@SuppressWarnings("unchecked")
		List<LbpmWorkitem> workitems = accessManager.find("LbpmWorkitem.findNodeItemByProcessIdAndFactNodeId",paramInfo);
		return workitems;
	}

	public void setAccessManager(AccessManager accessManager) {
		this.accessManager = accessManager;
	}

}
