/*
 * Implements an addition operation that rewrites handlers of nodes in the running process's own
 * definition. execute reads the operation parameter in one of three forms: a JSON object with an
 * "xml" member, a JSON map of activity id to handler expression, or a raw XML string. Any JSON map
 * is converted into partial <process><nodes> XML, and the result goes to
 * processDefinitionService.updateDefinitionByInstance as a PART modification. checkUser and
 * checkOperate limit the operation to the handler of an active top-level workitem in an execution
 * that is not suspended.
 */
package com.selnotix.kmss.sys.lbpmservice.operation.handler;

import com.selnotix.kmss.sys.lbpm.engine.builder.NodeDefinition;
import com.selnotix.kmss.sys.lbpm.engine.builder.TaskInstance;
import com.selnotix.kmss.sys.lbpm.engine.exception.OperationCheckFailureExcepiton;
import com.selnotix.kmss.sys.lbpm.engine.manager.AbstractExecutionContext;
import com.selnotix.kmss.sys.lbpm.engine.manager.operation.AdditionOperationParameters;
import com.selnotix.kmss.sys.lbpm.engine.manager.operation.OperationCheckerParameters;
import com.selnotix.kmss.sys.lbpm.engine.manager.task.TaskExecutionContext;
import com.selnotix.kmss.sys.lbpm.engine.operation.AbstractAdditionOperationBehaviour;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmWorkitem;
import com.selnotix.kmss.sys.lbpm.engine.service.ProcessDefinitionModifyParameter;
import com.selnotix.kmss.sys.lbpm.engine.service.ProcessDefinitionService;
import com.selnotix.kmss.sys.lbpm.engine.service.ProcessInfoLoader;
import com.selnotix.kmss.sys.lbpm.pvm.WorkflowRuntimeException;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.util.StringUtil;

import java.util.Iterator;
import java.util.List;

import net.sf.json.JSONObject;
import net.sf.json.util.JSONTokener;

/**
 * 行为实现类 修改节点属性
 */
public class ModifyNodeAttributeAdditionOperationBehaviour extends
		AbstractAdditionOperationBehaviour {

	private ProcessDefinitionService processDefinitionService;

	public void setProcessDefinitionService(
			ProcessDefinitionService processDefinitionService) {
		this.processDefinitionService = processDefinitionService;
	}

	@Override
    public boolean checkUser(OperationCheckerParameters checkParam) {
		// Only workitems are accepted, and only when the loader reports the current user as their
		// handler; any other task type is refused.
		ProcessInfoLoader loader = this.processServiceManager
				.getProcessInfoLoader();
		TaskInstance task = checkParam.getTask();
		if (task instanceof LbpmWorkitem) {
			return loader.isHandler((LbpmWorkitem) task);
		}
		return false;
	}

	@Override
    public boolean checkOperate(OperationCheckerParameters checkParam) {
		TaskInstance task = checkParam.getTask();
		// Requires a non-suspended execution and task status "20"; a workitem that has a parent is
		// refused even then.
		if (!checkParam.getExecution().isSuspended()
				&& "20".equals(task.getFdStatus())) {
			if (task instanceof LbpmWorkitem
					&& (((LbpmWorkitem) task).getFdParent() != null)) {
				return false;
			}
			return true;
		}
		return false;
	}

	/**
	 * No data checks are made; invalid node ids or empty handlers are caught later, during
	 * conversion in execute.
	 */
	@Override
    public void checkData(OperationCheckerParameters checkParam,
			AdditionOperationParameters operParam)
			throws OperationCheckFailureExcepiton {

	}

	@Override
    public void execute(TaskExecutionContext context,
			AdditionOperationParameters parameters)
			throws Exception {
		// The parameter must be a String; any other type fails the cast with ClassCastException.
		String parametersStr = (String) parameters.getParameter();
		String xml = "";
		// 兼容旧数据
		Object json = new JSONTokener(parametersStr).nextValue();
		// Only a value parsed as a JSONObject is treated as the newer format; anything else falls
		// to the legacy branch.
		if(json instanceof JSONObject){
			JSONObject params = (JSONObject) json;
			// The "xml" member may itself hold XML or a JSON map, since convertJson2Xml passes
			// non-JSON text through unchanged.
			if (params.has("xml")) { // 新版，传入json对象
				xml = convertJson2Xml(context, params.getString("xml"));
			} else {
				// An object without "xml" is itself the activity-id-to-handler map.
				xml = convertJson2Xml(context, parametersStr);
			}
			// 处理人被修改时，记录本节点处理人变更的参数
			if(params.has("toRefuseThisNodeHandlerChange")&&params.getBoolean("toRefuseThisNodeHandlerChange")){
				addProcessParam(context, "toRefuseThisNodeHandlerChange", "true");
			}
		}else{ // 旧版，传入xml字符串
			xml = convertJson2Xml(context, parametersStr);
		}
		
		// PART means only the nodes present in the XML are modified.
		ProcessDefinitionModifyParameter param = new ProcessDefinitionModifyParameter(
				ProcessDefinitionModifyParameter.ProcessDefinitionModifyType.PART,
				xml);
		processDefinitionService.updateDefinitionByInstance(
				context.getProcessInstance(), param);

	}
	
	private String convertJson2Xml(TaskExecutionContext context, String parameter) {
		// Only text that starts with "{" after trimming is converted; null, empty or XML input is
		// returned unchanged.
		if (StringUtil.isNotNull(parameter) && parameter.trim().startsWith("{")) {
			StringBuilder sb = new StringBuilder("<process><nodes>");
			JSONObject obj = JSONObject.fromObject(parameter);
			// Each key is an activity id, and its value is a handler expression resolved through
			// the org resolver service.
			Iterator<?> iterator = obj.keySet().iterator();
			while(iterator.hasNext()) {
				String activityId = (String) iterator.next();
				NodeDefinition node = context.getProcessDefinition().findActivity(activityId);
				if (node == null) {
					// One unknown id aborts the whole conversion, so no part of the definition is
					// updated.
					throw new WorkflowRuntimeException("不能识别的节点id："+activityId);
				}
				// The element name is the node's type. For example, {"N3":expr}, resolving to orgs
				// A (id a1) and B (id b1), yields <T id="N3"
				// orgAttributes="handlerIds:handlerNames" handlerSelectType="org"
				// handlerIds="a1;b1" handlerNames="A;B" />.
				sb.append("<").append(node.getType());
				buildXmlAttr(sb, "id", node.getId());
				buildXmlAttr(sb, "orgAttributes", "handlerIds:handlerNames");
				buildXmlAttr(sb, "handlerSelectType", "org");
				String handlerIds = "";
				String handlerNames = "";
				List<SysOrgElement> orgs = context.getServiceManager()
						.getOrgResolverService().getOrgs(obj.getString(activityId));
				for(SysOrgElement org : orgs) {
					// A ";" is placed before every org except the first, tested by whether
					// handlerIds is still empty.
					if (StringUtil.isNotNull(handlerIds)) {
						handlerIds += ";";
						handlerNames += ";";
					}
					handlerIds += org.getFdId();
					handlerNames += org.getFdName();
				}
				// An expression that resolves to no orgs is rejected, so a node is never left
				// without handlers.
				if (StringUtil.isNull(handlerIds)) {
					throw new WorkflowRuntimeException("流程节点id：" + activityId + "修改的处理人不能为空");
				}
				buildXmlAttr(sb, "handlerIds", handlerIds);
				buildXmlAttr(sb, "handlerNames", handlerNames);
				sb.append(" />");
			}
			return sb.append("</nodes></process>").toString();
		}
		return parameter;
	}

	private void buildXmlAttr(StringBuilder xmlNode, String attName, String attValue){
		// A null value is written as an empty attribute, and every value is escaped with
		// StringUtil.XMLEscape before being quoted.
		if (attValue==null){
			attValue = "";
		}
		xmlNode.append(" ").append(attName).append("=\"").append(StringUtil.XMLEscape(attValue)).append("\"");
	}
	
	private void addProcessParam(TaskExecutionContext context, String key, String value){
		// The key is scoped to the current node definition's id, for example
		// "N3#toRefuseThisNodeHandlerChange".
		String paramKey = getParamKey(context, key);
		context.getProcessParameters().addInstanceParamValue(
				context.getProcessInstance(), paramKey, value);
	}
	
	private String getParamKey(
			AbstractExecutionContext<?> context,
			String key) {
		return getProcessParamKey(context.getNodeDefinition().getId(), key);
	}
	
	private String getProcessParamKey(String nodeFactId, String key) {
		// String.valueOf turns a null id into the text "null" instead of throwing.
		return new StringBuilder(String.valueOf(nodeFactId)).append("#").append(key).toString();
	}
}
