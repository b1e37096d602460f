/*
 * Builds the JSON parameter object the front end uses for a pass operation on the current task's
 * node. The node definition is found through the task's activity id in the process instance's
 * definition. For manual nodes the superclass adds follow-on branch node data. For
 * AbstractManualNode definitions it also adds handler-modification data.
 */
package com.selnotix.kmss.sys.lbpmservice.operation.handler;

import com.selnotix.kmss.sys.lbpm.engine.builder.ManualNodeDefinition;
import com.selnotix.kmss.sys.lbpm.engine.builder.NodeDefinition;
import com.selnotix.kmss.sys.lbpm.engine.builder.ProcessDefinition;
import com.selnotix.kmss.sys.lbpm.engine.manager.operation.OperationParamContext;
import com.selnotix.kmss.sys.lbpmservice.node.support.AbstractManualNode;
import com.selnotix.kmss.sys.lbpmservice.operation.AbstractPassOperationAccessor;

import net.sf.json.JSONObject;

/**
 * 通过操作访问器
 */
public class HandlerPassOperationAccessor extends AbstractPassOperationAccessor {

	/**
	 * 分支后续节点及已分支人员数据前端配置数据
	 * 
	 * @param context
	 * @return
	 */
	@Override
	public JSONObject getParams(OperationParamContext context) {
		JSONObject json = new JSONObject();
		// The activity id of the task's node is the key into the process definition; a missing
		// activity leads to the early return below.
		String nodeId = context.getTask().getFdNode().getFdActivityId();
		ProcessDefinition processDefinition = context.getProcessInstanceInfo()
				.getProcessDefinitionInfo().getDefinition();
		// 获取当前节点定义对象
		NodeDefinition currNodeDefinition = processDefinition
				.findActivity(nodeId);
		// Unknown or non-manual nodes get an empty object rather than null, so this method never
		// returns null.
		if (currNodeDefinition == null|| !(currNodeDefinition instanceof ManualNodeDefinition)) {
			return json;
		}
		// 添加后续节点集合（““我的处理”节点以后所有节点集合，不包括分支节点后续多个分支）及已经选择过分支（中止）
		addManualBranchNodeParam((ManualNodeDefinition)currNodeDefinition, context, json);
		// 添加我的处理节点允许指定处理人标识
		if(currNodeDefinition instanceof AbstractManualNode){
			addModifyHandlerNodeParam((AbstractManualNode) currNodeDefinition, context, json);
		}
		return json;
	}
}
