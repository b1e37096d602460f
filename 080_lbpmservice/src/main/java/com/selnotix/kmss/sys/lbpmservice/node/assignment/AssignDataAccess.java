/*
 * Builds the JSON data the engine asks for on an assignment task. The colon-separated "params"
 * context value lists which keys to fill, and each known token triggers one lookup through the
 * context's access manager. The tokens yield four things: the assigner's org id, an XML fragment
 * of related assignment workitems, whether the current workitem has a parent, and whether the
 * current user is on the configured skip list. The assign task info JSON is read from a process
 * parameter at most once per call and then reused.
 */
package com.selnotix.kmss.sys.lbpmservice.node.assignment;

import com.selnotix.kmss.sys.lbpm.engine.manager.task.ITaskDataAccess;
import com.selnotix.kmss.sys.lbpm.engine.manager.task.TaskDataContext;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmNode;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmTempOrg;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmWorkitem;
import com.selnotix.kmss.sys.lbpmservice.support.model.LbpmSettingDefault;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONObject;

import org.springframework.util.CollectionUtils;

public class AssignDataAccess implements ITaskDataAccess {

	@Override
	public JSONObject getData(TaskDataContext context) {
		JSONObject jsonData = new JSONObject();
		JSONObject commTask = null;
		String params = (String) context.getParam("params");
		// Unknown tokens are ignored, and a null params value throws here. For example,
		// "orgId:relations" fills only assignerId and relations.
		for (String param : params.split(":")) {
			if ("orgId".equals(param)) {
				// commTask stays null when no process parameter matches, and then no assignerId is
				// written.
				commTask = getAssignTaskInfo(context, commTask);
				addAssigner(jsonData, context, commTask);
			} else if ("relations".equals(param)) {
				addRelationAssignXML(jsonData, context);
			} else if ("relationWorkitemId".equals(param)) {
				addIsFirstAssign(jsonData, context);
			} else if ("isAssignPassSkipChecked".equals(param)) {
				addAssignerSkip(jsonData, context);
			}
		}
		return jsonData;
	}

	private void addAssigner(JSONObject jsonObject, TaskDataContext context,
                             JSONObject commTask) {
		if (commTask != null) {
			LbpmTempOrg tempOrg = context.getAccessManager().get(
					LbpmTempOrg.class, (String) commTask.get("fdAssignerId"));
			// Stores the id of the org behind the temporary org record, not the temp org record's
			// own id.
			jsonObject.put("assignerId", tempOrg.getFdOrg().getFdId());
		}
	}

	private void addIsFirstAssign(JSONObject jsonObject, TaskDataContext context) {
		LbpmWorkitem workItem = context.getAccessManager().get(
				LbpmWorkitem.class, context.getTaskId());
		// True when the current workitem has a parent workitem, false at the top level.
		jsonObject.put("relationWorkitemId", workItem.getFdParent() != null);
	}

	private void addRelationAssignXML(JSONObject jsonObject,
                                      TaskDataContext context) {
		// Produces a string such as <relations isArray="false" CHILDRENISARRAY="true"><relation
		// .../></relations>. With no related workitems the element is empty.
		StringBuffer fragment = new StringBuffer("<relations");
		addToXmlAttribute(fragment, "isArray", "false");
		addToXmlAttribute(fragment, "CHILDRENISARRAY", "true");
		fragment.append(">");
		addRelationAssignXML(fragment, context);
		fragment.append("</relations>");
		jsonObject.put("relations", fragment.toString());
	}

	private void addRelationAssignXML(StringBuffer fragment,
                                      TaskDataContext context) {
		LbpmWorkitem workItem = context.getAccessManager().get(
				LbpmWorkitem.class, context.getTaskId());
		// 获取当前工作项层级下所有的加签工作项
		StringBuffer hql = new StringBuffer();
		hql.append("select workitem from LbpmWorkitem workitem ");
		hql.append("where workitem.fdProcess.fdId = :fdProcessId ");
		// LIKE with the current hierarchy id plus "%" selects the current workitem and every
		// workitem whose hierarchy id starts with it.
		hql.append("and workitem.fdHierarchyId like :fdHierarchyId ");
		hql.append("and workitem.fdActivityType = :fdActivityType");
		Map<String, Object> paramInfo = new HashMap<String, Object>();
		paramInfo.put("fdProcessId", context.getProcessId());
		paramInfo.put("fdHierarchyId", workItem.getFdHierarchyId() + "%");
		paramInfo.put("fdActivityType", "assignWorkitem");
		List<LbpmWorkitem> workitems = context.getAccessManager().find(
				hql.toString(), paramInfo);
		if(workitems== null){
			return;
		}
		for (LbpmWorkitem workitem : workitems) {
			// The current workitem is excluded, leaving only the other assignment workitems
			// beneath it.
			if (!workitem.getFdId().equals(context.getTaskId())) {
				addRelationAssignXML(fragment, workitem);
			}
		}

	}

	private void addRelationAssignXML(StringBuffer fragment,
                                      LbpmWorkitem workitem) {
		LbpmNode node = workitem.getFdNode();
		SysOrgElement expecter = workitem.getFdExpecter();
		fragment.append("<relation");
		// Expects every matched workitem to have a parent, a node and an expecter. Each value is
		// XML-escaped by addToXmlAttribute.
		addToXmlAttribute(fragment, "srcId", workitem.getFdParent().getFdId());
		addToXmlAttribute(fragment, "nodeId", node.getFdFactNodeId());
		addToXmlAttribute(fragment, "nodeName", node.getFdFactNodeName());
		addToXmlAttribute(fragment, "itemId", workitem.getFdId());
		addToXmlAttribute(fragment, "userId", expecter.getFdId());
		addToXmlAttribute(fragment, "userName", expecter.getFdName());
		fragment.append("/>");
	}

	private void addAssignerSkip(JSONObject jsonObject,
                                 TaskDataContext context) {
		List ids = new ArrayList();
		try {
			LbpmSettingDefault lbpmSettingDefault = new LbpmSettingDefault();
			// Ids in the setting are separated by ";". Any exception while reading the setting is
			// swallowed, leaving an empty id list for the user check.
			if (lbpmSettingDefault.getAssignPassSkipIds() != null) {
				ids = Arrays.asList(lbpmSettingDefault.getAssignPassSkipIds()
						.split(";"));
			}
		} catch (Exception e) {
		}
		jsonObject.put("isAssignPassSkipChecked", UserUtil.checkUserIds(ids));
	}

	private JSONObject getAssignTaskInfo(TaskDataContext context,
                                         JSONObject assignTaskInfo) {
		if (assignTaskInfo == null) {
			String info = getAssignTaskInfo(context);
			return  StringUtil.isNull(info) ? null : JSONObject.fromObject(info);
		} else {
			return assignTaskInfo;
		}
	}

	private String getAssignTaskInfo(TaskDataContext context) {
		Map<String, Object> paramInfo = new HashMap<String, Object>();
		paramInfo.put("processId", context.getProcessId());
		paramInfo.put("taskId", context.getTaskId());
		paramInfo.put("taskType", context.getTaskType());
		paramInfo.put("key", "assignTaskId");
		StringBuffer hql = new StringBuffer();
		// Self-join on the process parameters. Row r belongs to this task, has key "assignTaskId",
		// and its value names the key of row t in the same process; t's value is returned. Only
		// the first match is used, and no match yields "".
		hql.append(
				"select t.fdValue from LbpmProcessParameter t, LbpmProcessParameter r ");
		hql.append(
				"where t.fdProcess.fdId = :processId and t.fdProcess.fdId = r.fdProcess.fdId ");
		hql.append(
				"and r.fdTaskId = :taskId and r.fdTaskType = :taskType and r.fdKey = :key and r.fdValue = t.fdKey");
		List<?> parameters = context.getAccessManager()
				.findValue(hql.toString(), paramInfo);
		if (!CollectionUtils.isEmpty(parameters)) {
			return (String) parameters.get(0);
		}
		return "";
	}

	private void addToXmlAttribute(StringBuffer XMLNode, String attributeName,
                                   String attributeValue) {
		XMLNode.append(" ").append(attributeName).append("=\"")
				.append(StringUtil.XMLEscape(attributeValue)).append("\"");
	}

}
