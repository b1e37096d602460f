/*
 * Builds the JSON parameters offered to the communicate operation on the current task. getParams
 * first looks for a task description stored as a JSON process parameter, reached through the
 * current task's communicateTaskId entry. When one exists, it supplies the allowed scope of
 * organization elements, the multi-communicate flag and the hidden-note flag. Otherwise it uses an
 * empty scope, true and false. It always adds whether the current workitem has a parent and the
 * communicate workitems that are children of the current task. Every query runs through the
 * injected AccessManager and scope elements are rendered with the injected ProcessServiceManager,
 * so both setters must run before getParams.
 */
package com.selnotix.kmss.sys.lbpmservice.operation.communicate;

import com.selnotix.kmss.sys.lbpm.engine.manager.ProcessServiceManager;
import com.selnotix.kmss.sys.lbpm.engine.manager.operation.IOperationParamAccessor;
import com.selnotix.kmss.sys.lbpm.engine.manager.operation.OperationParamContext;
import com.selnotix.kmss.sys.lbpm.engine.persistence.AccessManager;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmNode;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmTempOrg;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmWorkitem;
import com.selnotix.kmss.sys.lbpmservice.operation.AbstractPassOperationAccessor;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.util.StringUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.springframework.util.CollectionUtils;

public class LbpmHandlerCommunicateAccessor implements IOperationParamAccessor {

	private AccessManager accessManager;
	
	private ProcessServiceManager processServiceManager;
	
	@Override
	public JSONObject getParams(OperationParamContext context) {
		JSONObject rtn = new JSONObject();
		// Passing null forces the stored task JSON to be loaded and parsed from the database.
		JSONObject commTask = getCommTaskInfo(context, null);
		if (commTask != null) {
			rtn.accumulate("communicateScope", getRelationScope(context, commTask));
			// Expects the stored task JSON to hold a boolean isMutiCommunicate.
			rtn.accumulate("isMutiCommunicate", commTask.getBoolean("isMutiCommunicate"));
			rtn.accumulate("isHiddenNote", isHiddenNote(context));
		}
		else {
			rtn.accumulate("communicateScope", new JSONArray());
			rtn.accumulate("isMutiCommunicate", true);
			rtn.accumulate("isHiddenNote", false);
		}
		rtn.accumulate("isFirstCommunicate", isFirstCommunicate(context));
		rtn.accumulate("communicateWorkitemList", getCommunicateWorkitemList(context));
		return rtn;
	}
	
	/**
	 * Returns a non-null argument unchanged. Otherwise it loads the stored string and parses it,
	 * returning null when StringUtil.isNull reports the string as null. The loader returns "" when
	 * no row matches.
	 */
	private JSONObject getCommTaskInfo(OperationParamContext context, JSONObject commTaskInfo){
		if(commTaskInfo == null){
			String info = getCommTaskInfo(context);
			return StringUtil.isNull(info) ? null : JSONObject.fromObject(info);
		}
		return commTaskInfo;
	}
	
	/**
	 * Finds the workitems of type communicateWorkitem in this process whose parent is the current
	 * task and renders each one through addWorkItemToJson.
	 */
	private JSONArray getCommunicateWorkitemList(OperationParamContext context) {
		JSONArray results = new JSONArray();
		StringBuffer hql = new StringBuffer();
		hql.append("select workitem from LbpmWorkitem workitem ");
		hql.append("where workitem.fdProcess.fdId = :fdProcessId ");
		hql.append("and workitem.fdParent.fdId = :fdWorkitemId ");
		hql.append("and workitem.fdActivityType = 'communicateWorkitem'");
		Map<String, Object> paramInfo = new HashMap<String, Object>();
		paramInfo.put("fdProcessId", context.getProcessInstanceInfo().getProcessInstance().getFdId());
		paramInfo.put("fdWorkitemId", context.getTask().getFdId());
		List<LbpmWorkitem> workitems = accessManager.find(hql.toString(), paramInfo);
		// When the query gives null, the empty array is returned, the same as when it finds
		// nothing.
		if(workitems != null){
			for(LbpmWorkitem workitem : workitems){
				// The current task itself is left out of the list even if it matches the query.
				if(!workitem.getFdId().equals(context.getTask().getFdId())){
					addWorkItemToJson(workitem, results);
				}
			}
		}else{
			return results;
		}
		return results;
	}

	/**
	 * Assumes the workitem has a parent, a node and an expected handler. Each entry holds the
	 * workitem id, parent id, the fact node id and name, and the expecter's id and name.
	 */
	private void addWorkItemToJson(LbpmWorkitem workitem, JSONArray results) {
		LbpmNode node =workitem.getFdNode();
		SysOrgElement expecter = workitem.getFdExpecter();
		JSONObject obj = new JSONObject();
		obj.accumulate("id",workitem.getFdId());
		obj.accumulate("parentId",workitem.getFdParent().getFdId());
		obj.accumulate("nodeId",node.getFdFactNodeId());
		obj.accumulate("nodeName",node.getFdFactNodeName());
		obj.accumulate("handlerId",expecter.getFdId());
		obj.accumulate("handlerName",expecter.getFdName());
		results.add(obj);
	}

	/**
	 * True as soon as any LbpmProcessParameter row with key CommunicateANT exists for this process
	 * and this task's id and type. The stored value itself is never read.
	 */
	private boolean isHiddenNote(OperationParamContext context) {
		Map<String, Object> paramInfo = new HashMap<String, Object>();
		paramInfo.put("processId", context.getProcessInstanceInfo().getProcessInstance().getFdId());
		paramInfo.put("taskId", context.getTask().getFdId());
		paramInfo.put("taskType", context.getTask().getFdActivityType());
		paramInfo.put("key", "CommunicateANT");
		StringBuffer hql = new StringBuffer();
		hql.append("select t.fdValue from LbpmProcessParameter t ");
		hql.append("where t.fdTaskId = :taskId and t.fdTaskType = :taskType and t.fdKey = :key and t.fdProcess.fdId=:processId");
		List<?> parameters = accessManager.findValue(hql.toString(), paramInfo);
		if (parameters != null && !CollectionUtils.isEmpty(parameters)) {
			return true;
		}
		return false;
	}

	private boolean isFirstCommunicate(OperationParamContext context) {
		// Assumes the current task's id resolves to an LbpmWorkitem; the result is true only when
		// that workitem has no parent.
		LbpmWorkitem workItem =accessManager.get(LbpmWorkitem.class,context.getTask().getFdId());
		if(workItem.getFdParent()==null)
			return true;
		return false;
	}

	/**
	 * The scope is every temporary org record of this process whose type is "selectTempOrgScope"
	 * followed by the task JSON's fdId. For example, fdId "n1" gives the type
	 * "selectTempOrgScopen1". Each org is converted with
	 * AbstractPassOperationAccessor.getOrgElementJson, and no match gives an empty array.
	 */
	private JSONArray getRelationScope(OperationParamContext context, JSONObject commTask) {
		JSONArray arr = new JSONArray();
		if (commTask == null) {
			return arr;
		}
		Map<String, Object> paramInfo = new HashMap<String, Object>();
		paramInfo.put("processId", context.getProcessInstanceInfo().getProcessInstance().getFdId());
		paramInfo.put("orgType", new StringBuilder("selectTempOrgScope").append(commTask.getString("fdId")).toString());
		List<LbpmTempOrg> tempOrgs = accessManager.find("LbpmTempOrg.findByProcessIdAndType", paramInfo);
		if (!CollectionUtils.isEmpty(tempOrgs)) {
			for (LbpmTempOrg tempOrg : tempOrgs) {
				arr.add(AbstractPassOperationAccessor.getOrgElementJson(tempOrg.getFdOrg(), processServiceManager));
			}
			return arr;
		}
		return arr;
	}
	
	/**
	 * Joins two parameter rows of the same process in one query. Row r belongs to the current task
	 * with key communicateTaskId, and its value names the key of row t, whose value is returned.
	 * Only the first match is used; with none, "" is returned.
	 */
	private String getCommTaskInfo(OperationParamContext context){
		Map<String, Object> paramInfo = new HashMap<String, Object>();
		paramInfo.put("processId", context.getProcessInstanceInfo().getProcessInstance().getFdId());
		paramInfo.put("taskId", context.getTask().getFdId());
		paramInfo.put("taskType", context.getTask().getFdActivityType());
		paramInfo.put("key", "communicateTaskId");
		StringBuffer hql = new StringBuffer();
		hql.append("select t.fdValue from LbpmProcessParameter t, LbpmProcessParameter r ");
		hql.append("where t.fdProcess.fdId = :processId and t.fdProcess.fdId = r.fdProcess.fdId ");
		hql.append("and r.fdTaskId = :taskId and r.fdTaskType = :taskType and r.fdKey = :key and r.fdValue = t.fdKey");
		List<?> parameters = accessManager.findValue(hql.toString(), paramInfo);
		if(!CollectionUtils.isEmpty(parameters)){
			return (String) parameters.get(0);
		}
		return "";
	}

	/**
	 * Setter injection; getParams needs this before any query can run.
	 */
	public void setAccessManager(AccessManager accessManager) {
		this.accessManager = accessManager;
	}

	/**
	 * Setter injection; used only when scope org elements are converted to JSON.
	 */
	public void setProcessServiceManager(ProcessServiceManager processServiceManager) {
		this.processServiceManager = processServiceManager;
	}
	
}
