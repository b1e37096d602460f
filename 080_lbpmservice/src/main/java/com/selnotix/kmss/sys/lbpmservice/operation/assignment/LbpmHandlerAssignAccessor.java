/*
 * Builds the JSON parameters for handler-assign operations on the current task. "isFirstAssign" is
 * true when the task's workitem has no parent. "assignWorkitemList" describes each assign workitem
 * created under the current workitem in the same process. Both helpers query through
 * accessManager, so setAccessManager must run before getParams.
 */
package com.selnotix.kmss.sys.lbpmservice.operation.assignment;

import com.selnotix.kmss.sys.lbpm.engine.manager.operation.IOperationParamAccessor;
import com.selnotix.kmss.sys.lbpm.engine.manager.operation.OperationParamContext;
import com.selnotix.kmss.sys.lbpm.engine.persistence.AccessManager;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmNode;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmWorkitem;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public class LbpmHandlerAssignAccessor implements IOperationParamAccessor {
	
	private AccessManager accessManager;
	
	@Override
	public JSONObject getParams(OperationParamContext context) {
		JSONObject rtn = new JSONObject();
		rtn.accumulate("isFirstAssign", isFirstAssign(context));
		rtn.accumulate("assignWorkitemList", getAssignWorkitemList(context));
		return rtn;
	}
	
	private JSONArray getAssignWorkitemList(OperationParamContext context) {
		// Child workitems are matched on process id, parent workitem id and activity type
		// 'assignWorkitem'. If the query returns null, the result is an empty array.
		JSONArray results = new JSONArray();
		StringBuffer hql = new StringBuffer();
		hql.append("select workitem from LbpmWorkitem workitem ");
		hql.append(" where workitem.fdProcess.fdId = :fdProcessId ");
		hql.append(" and workitem.fdParent.fdId = :fdWorkitemId");
		hql.append(" and workitem.fdActivityType = 'assignWorkitem'");
		Map<String, Object> paramInfo = new HashMap<String, Object>();
		paramInfo.put("fdProcessId", context.getProcessInstanceInfo().getProcessInstance().getFdId());
		paramInfo.put("fdWorkitemId", context.getTask().getFdId());
		List<LbpmWorkitem> workitems = accessManager.find(hql.toString(), paramInfo);
		if (workitems != null) {
			for (LbpmWorkitem workitem : workitems) {
				// Skips any row whose id equals the current task's id, so the current workitem is
				// never listed.
				if (!workitem.getFdId().equals(context.getTask().getFdId())) {
					addWorkItemToJson(workitem, results);
				}
			}
		}
		return results;
	}
	
	/**
	 * Each entry carries the workitem and parent ids, the node's fact id and name, and the
	 * expecter's id and name as the handler.
	 */
	private void addWorkItemToJson(LbpmWorkitem workitem, JSONArray results) {
		LbpmNode node = workitem.getFdNode();
		SysOrgElement expecter = workitem.getFdExpecter();
		JSONObject obj = new JSONObject();
		obj.accumulate("id", workitem.getFdId());
		obj.accumulate("parentId", workitem.getFdParent().getFdId());
		obj.accumulate("nodeId", node.getFdFactNodeId());
		obj.accumulate("nodeName", node.getFdFactNodeName());
		obj.accumulate("handlerId", expecter.getFdId());
		obj.accumulate("handlerName", expecter.getFdName());
		results.add(obj);
	}
	
	private boolean isFirstAssign(OperationParamContext context) {
		// The workitem is fetched by the task's id. A workitem with no parent counts as the first
		// assignment; any parent means it was itself assigned.
		LbpmWorkitem workItem = accessManager.get(LbpmWorkitem.class,
				context.getTask().getFdId());
		if (workItem.getFdParent() == null) {
			return true;
		}
		return false;
	}
	
	public void setAccessManager(AccessManager accessManager) {
		this.accessManager = accessManager;
	}
	
}
