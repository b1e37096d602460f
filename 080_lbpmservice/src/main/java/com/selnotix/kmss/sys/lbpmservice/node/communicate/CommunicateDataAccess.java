/*
 * Supplies communicate-task data for a task as a JSON object. The "params" context value is a
 * colon-separated list of requested items, and each known name adds one key. The keys cover the
 * communicate scope, the communicate org, the XML of communicate relations under this workitem,
 * the multi-communicate flag and whether the workitem has a parent. Several items read the same
 * communicate-task JSON, which is found through process parameters and, once found, is reused for
 * the rest of the call.
 */
package com.selnotix.kmss.sys.lbpmservice.node.communicate;

import com.selnotix.kmss.sys.lbpm.engine.manager.task.ITaskDataAccess;
import com.selnotix.kmss.sys.lbpm.engine.manager.task.TaskDataContext;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmNode;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmTempOrg;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmWorkitem;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.util.StringUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONObject;

import org.springframework.util.CollectionUtils;

public class CommunicateDataAccess implements ITaskDataAccess{

	@Override
	public JSONObject getData(TaskDataContext context) {
		JSONObject jsonData = new JSONObject();
		JSONObject commTask = null;
		// Example: "orgId:relations" yields the keys commOrgId and relations. Unknown names are
		// skipped.
		String[] params = ((String) context.getParam("params")).split(":");
		for (String param : params) {
			if ("relationScope".equals(param)) {
				// The cached commTask is reused when present. If the lookup found nothing it stays
				// null, each dependent item is skipped, and the query runs again for the next such
				// item.
				commTask = getCommTaskInfo(context, commTask);
				addCommunicateScope(jsonData, context, commTask);
			} else if ("orgId".equals(param)) {
				commTask = getCommTaskInfo(context, commTask);
				addCommunicateOrg(jsonData, context, commTask);
			} else if ("relations".equals(param)) {
				addRelationCommunicateXML(jsonData, context);
			} else if("isMutiCommunicate".equals(param)) {
				commTask = getCommTaskInfo(context, commTask);
				addIsMutiCommunicate(jsonData, commTask);
			} else if ("relationWorkitemId".equals(param)) {
				// Although the key is named relationWorkitemId, it holds a boolean that is true
				// when the current workitem has a parent.
				addIsFirstCommunicate(jsonData, context);
			}
		}
		return jsonData;
	}

	// 沟通对象范围
	private void addCommunicateScope(JSONObject jsonObject,TaskDataContext context, JSONObject commTask){
		if (commTask == null) {
			return;
		}
		Map<String, Object> paramInfo = new HashMap<String, Object>();
		paramInfo.put("processId", context.getProcessId());
		// Scope orgs are stored as temp orgs whose type is the "selectTempOrgScope" prefix plus
		// the communicate task's fdId.
		paramInfo.put("orgType", "selectTempOrgScope" + commTask.getString("fdId"));
		List<LbpmTempOrg> tempOrgs = context.getAccessManager()
				.find("LbpmTempOrg.findByProcessIdAndType", paramInfo);

		if (!CollectionUtils.isEmpty(tempOrgs)) {
			StringBuffer orgIds = new StringBuffer();
			for(LbpmTempOrg tempOrg : tempOrgs){
				orgIds.append(";").append(tempOrg.getFdOrg().getFdId());
			}
			// Ids are joined with ";" and the leading separator is dropped, so orgs A and B give
			// "A;B". With no temp orgs the key is left out.
			jsonObject.put("relationScope",orgIds.toString().substring(1));
		}
	}

	// 沟通对象
	private void addCommunicateOrg(JSONObject jsonObject,TaskDataContext context, JSONObject commTask){
		if (commTask == null) {
			return;
		}
		LbpmTempOrg tempOrg = context.getAccessManager()
				.get(LbpmTempOrg.class,(String) commTask.get("fdCommOrgId"));
		jsonObject.put("commOrgId", tempOrg.getFdOrg().getFdId());
	}

	// 是否多次沟通
	private void addIsMutiCommunicate(JSONObject jsonObject,JSONObject commTask) {
		if (commTask == null) {
			return;
		}
		jsonObject.put("isMutiCommunicate", commTask.get("isMutiCommunicate"));
	}

	// 当前工作项是否有上级工作项
	private void addIsFirstCommunicate(JSONObject jsonObject,TaskDataContext context) {
		LbpmWorkitem workItem= context.getAccessManager().get(LbpmWorkitem.class,context.getTaskId());
		jsonObject.put("relationWorkitemId", workItem.getFdParent()!=null);
	}

	// 已产生的沟通关系
	private void addRelationCommunicateXML(JSONObject jsonObject,TaskDataContext context){
		// The root carries isArray=false and CHILDRENISARRAY=true, and each relation follows as a
		// self-closing child element.
		StringBuffer fragment = new StringBuffer("<relations");
		addToXmlAttribute(fragment, "isArray", "false");
		addToXmlAttribute(fragment, "CHILDRENISARRAY", "true");
		fragment.append(">");

		addRelationCommunicateXML(fragment,context);

		fragment.append("</relations>");
		jsonObject.put("relations",fragment.toString());
	}

	private void addRelationCommunicateXML(StringBuffer fragment,TaskDataContext context){
		LbpmWorkitem workItem= context.getAccessManager().get(LbpmWorkitem.class,context.getTaskId());
		StringBuffer hql = new StringBuffer();
		hql.append("select workitem from LbpmWorkitem workitem ")
				.append("where workitem.fdProcess.fdId = :fdProcessId ")
				.append("and workitem.fdHierarchyId like :fdHierarchyId ")
				.append("and workitem.fdActivityType = :fdActivityType");

		Map<String, Object> paramInfo = new HashMap<String, Object>();
		paramInfo.put("fdProcessId", context.getProcessId());
		// The prefix match selects communicate workitems whose hierarchy id starts with the
		// current one's: the current workitem and those below it.
		paramInfo.put("fdHierarchyId", workItem.getFdHierarchyId()+"%");
		paramInfo.put("fdActivityType", "communicateWorkitem");

		List<LbpmWorkitem> workitems = context.getAccessManager()
				.find(hql.toString(),paramInfo);

		if (workitems != null) {
			for (LbpmWorkitem workitem : workitems) {
				// The current workitem matches its own prefix, so it is skipped here.
				if(!workitem.getFdId().equals(context.getTaskId())){
					addRelationCommunicateXML(fragment,workitem);
				}
			}
		}
	}

	private void addRelationCommunicateXML(StringBuffer fragment,LbpmWorkitem workitem){
		LbpmNode node = workitem.getFdNode();
		SysOrgElement expecter = workitem.getFdExpecter();
		fragment.append("<relation");
		// srcId is the parent workitem's id, so each related workitem is expected to have a
		// parent. The node attributes come from its node and the user attributes from its expected
		// handler.
		addToXmlAttribute(fragment, "srcId", workitem.getFdParent().getFdId());
		addToXmlAttribute(fragment, "nodeId", node.getFdFactNodeId());
		addToXmlAttribute(fragment, "nodeName", node.getFdFactNodeName());
		addToXmlAttribute(fragment, "itemId", workitem.getFdId());
		addToXmlAttribute(fragment, "userId", expecter.getFdId());
		addToXmlAttribute(fragment, "userName", expecter.getFdName());
		fragment.append("/>");
	}

	private JSONObject getCommTaskInfo(TaskDataContext context, JSONObject commTaskInfo) {
		// The stored value is parsed only when it is non-empty; an empty string from the lookup
		// becomes null.
		if (commTaskInfo == null) {
			String info = getCommTaskInfo(context);
			return StringUtil.isNull(info) ? null : JSONObject.fromObject(info);
		}
		return commTaskInfo;
	}

	private String getCommTaskInfo(TaskDataContext context) {
		Map<String, Object> paramInfo = new HashMap<String, Object>();
		paramInfo.put("processId", context.getProcessId());
		paramInfo.put("taskId", context.getTaskId());
		paramInfo.put("taskType", context.getTaskType());
		paramInfo.put("key", "communicateTaskId");

		StringBuffer hql = new StringBuffer();
		// This is a self-join. r is this task's parameter with key communicateTaskId, and its
		// value names the key of parameter t in the same process. t's value is the
		// communicate-task JSON, and only the first match is used.
		hql.append("select t.fdValue from LbpmProcessParameter t, LbpmProcessParameter r ")
			.append("where t.fdProcess.fdId = :processId and t.fdProcess.fdId = r.fdProcess.fdId ")
			.append("and r.fdTaskId = :taskId and r.fdTaskType = :taskType and r.fdKey = :key and r.fdValue = t.fdKey");

		List<?> parameters = context.getAccessManager().findValue(hql.toString(),paramInfo);
		if (!CollectionUtils.isEmpty(parameters)) {
			return (String) parameters.get(0);
		}
		return "";
	}

	private void addToXmlAttribute(StringBuffer XMLNode, String attributeName,String attributeValue) {
		// Only the value is XML-escaped, so attribute names must already be valid XML names.
		XMLNode.append(" ").append(attributeName).append("=").append("\"")
				.append(StringUtil.XMLEscape(attributeValue)).append("\"");
	}



}
