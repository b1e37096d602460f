/*
 * Supplies workflow variables for rules: creator, identity, current node id and name, and next
 * node id and name. It loads the process instance for the model's id, falling back to the
 * context's modelId data, then looks up the current node by the context's nodeId both in the
 * running instance and in the definition. Unknown names or a missing instance give null.
 */
package com.selnotix.kmss.sys.rule.parser.provider.getter;

import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.lbpm.engine.builder.LineTransition;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmNode;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmProcess;
import com.selnotix.kmss.sys.lbpm.engine.service.NodeDefinitionInfo;
import com.selnotix.kmss.sys.lbpm.engine.service.ProcessExecuteService;
import com.selnotix.kmss.sys.lbpm.engine.service.ProcessInstanceInfo;
import com.selnotix.kmss.sys.rule.parser.context.IRuleContext;
import com.selnotix.kmss.util.SpringBeanUtil;

public class RuleLbpmVarValueGetter implements IRuleOtherVarValueGetter {

	public static final String CREATOR = "creator";//创建者
	
	public static final String IDENTITY = "identity";//身份
	
	public static final String NODEFACTID = "nodeFactId";//当前节点id
	
	public static final String NODENAME = "nodeName";//当前节点名称
	
	public static final String NEXTNODEFACTID = "nextNodeFactId";//下级节点id
	
	public static final String NEXTNODENAME = "nextNodeName";//下级节点名称
	
	@Override
	public Object getValue(IRuleContext ruleContext, Object ruleBaseData, String varName) {
		Object value = null;
		IBaseModel model = null;
		if(ruleBaseData instanceof IBaseModel) {
			model = (IBaseModel)ruleBaseData;
		}
		if(model != null) {
			ProcessExecuteService processExecuteService = (ProcessExecuteService)SpringBeanUtil.getBean("lbpmProcessExecuteService");
			ProcessInstanceInfo load = processExecuteService.load(model.getFdId());
			Object modelId = ruleContext.getData("modelId");
			if(load==null && modelId!=null) {
				load = processExecuteService.load((String)modelId);
			}
			if(load==null) {
				return value;
			}
			// The caller must put nodeId into the context data; it selects both the node instance
			// and its definition.
			String nodeId = (String)ruleContext.getData("nodeId");
			LbpmProcess lbpmProcess = (LbpmProcess)load.getProcessInstance();
			LbpmNode lbpmNode = lbpmProcess.getNodeByNodeId(nodeId);
			NodeDefinitionInfo nodeDefinitionInfo = load.getProcessDefinitionInfo().getNodeInfo(nodeId);
			// Names are matched exactly and case-sensitively against the constants above; an
			// unmatched name leaves value null.
			if (CREATOR.equals(varName)) {
				value = lbpmProcess.getFdCreator();
			} else if(IDENTITY.equals(varName)) {
				value = lbpmProcess.getFdIdentity();
			} else if(NODEFACTID.equals(varName)) {
				// A node that has no instance yet falls back to the id from its definition.
				if(lbpmNode!=null) {
					value = lbpmNode.getFdFactNodeId();
				}else {
					value = nodeDefinitionInfo.getDefinition().getId();
				}
			} else if(NODENAME.equals(varName)) {
				if(lbpmNode!=null) {
					value = lbpmNode.getFdFactNodeName();
				}else {
					value = nodeDefinitionInfo.getDefinition().getName();
				}
			} else if(NEXTNODEFACTID.equals(varName)) {
				// Only the first outgoing transition is considered, so for a node with several
				// branches this gives the end node of the first one.
				value = nodeDefinitionInfo.getDefinition().getOutgoingTransitions().get(0).getEndNodeId();
			} else if(NEXTNODENAME.equals(varName)) {
				String endNodeId = nodeDefinitionInfo.getDefinition().getOutgoingTransitions().get(0).getEndNodeId();
				LbpmNode endNode = lbpmProcess.getNodeByNodeId(endNodeId);
				if(endNode!=null) {
					value = endNode.getFdFactNodeName();
				}else {
					// 下级节点尚未生成实例时，取其定义中的名称
					value = load.getProcessDefinitionInfo().getNodeInfo(endNodeId).getDefinition().getName();
				}
			}
		}
		
		return value;
	}

}
