/*
 * Supplies parameters for the jump operation. RefuseRule computes the node ids the current task's
 * node may refuse to, and each id that is a manual node in the process definition becomes a JSON
 * entry with id, name, description and handler information. The entries are returned as an array
 * under refuseNodeList. processServiceManager must be injected through the setter before getParams
 * is called, since the main model and rule depend on it.
 */
package com.selnotix.kmss.sys.lbpmservice.operation.handler;

import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.lbpm.engine.builder.ManualNodeDefinition;
import com.selnotix.kmss.sys.lbpm.engine.builder.NodeDefinition;
import com.selnotix.kmss.sys.lbpm.engine.builder.ProcessDefinition;
import com.selnotix.kmss.sys.lbpm.engine.builder.ProcessInstance;
import com.selnotix.kmss.sys.lbpm.engine.manager.ProcessServiceManager;
import com.selnotix.kmss.sys.lbpm.engine.manager.operation.IOperationParamAccessor;
import com.selnotix.kmss.sys.lbpm.engine.manager.operation.OperationParamContext;
import com.selnotix.kmss.sys.lbpmservice.node.draftnode.DraftNode;
import com.selnotix.kmss.sys.lbpmservice.node.support.rules.RefuseRule;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.List;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public class LbpmHandlerJumpAccessor implements IOperationParamAccessor {

	/**
	 * Key under which getParams returns the array of target nodes.
	 */
	static final String REFUSE_NODE_LIST = "refuseNodeList";

	protected ProcessServiceManager processServiceManager;

	@Override
	public JSONObject getParams(OperationParamContext paramContext) {
		JSONObject rtn = new JSONObject();
		List<String> ids = getRefuseNodeIdList(paramContext);
		ProcessDefinition processDefinition = paramContext
				.getProcessInstanceInfo().getProcessDefinitionInfo()
				.getDefinition();
		ProcessInstance process = paramContext.getProcessInstance();
		JSONArray array = new JSONArray();
		for (String id : ids) {
			NodeDefinition nodeDefinition = processDefinition.findActivity(id);
			 // Ids not found in the definition, or not manual nodes, are skipped without an entry.
			 if(nodeDefinition != null && nodeDefinition instanceof ManualNodeDefinition) {
			ManualNodeDefinition manualNodeDefinition = (ManualNodeDefinition) nodeDefinition;
			JSONObject obj = new JSONObject();
			obj.accumulate("id", nodeDefinition.getId());
			obj.accumulate("name", nodeDefinition.getName());
			obj.accumulate("desc", StringUtil.getString(nodeDefinition
					.getDescription()));
			// 是当前处理人节点，显示处理人名字列表；
			// 如果是计算公式，显示 “由计算公式计算所得”
			if ("org".equals(manualNodeDefinition.getHandlerSelectType())
					|| StringUtil.isNull(manualNodeDefinition
							.getHandlerSelectType())) {
				// For org selection or an empty selection type, a draft node reports the process
				// creator, and other nodes report their configured handler ids and names. Any
				// other selection type gets only the formula label and no handlerIds.
				if (manualNodeDefinition instanceof DraftNode) {
					// 设置当前处理人Id和名称为当前流程的创建者
					obj.accumulate("handlerIds", process.getFdCreator()
							.getFdId());
					obj.accumulate("handlerNames", process.getFdCreator()
							.getFdName());
				} else {
					obj.accumulate("handlerIds", manualNodeDefinition
							.getHandlerIds());
					obj.accumulate("handlerNames", manualNodeDefinition
							.getHandlerNames());
				}
			} else {
				// 由计算公式计算所得
				obj.accumulate("handlerNames", ResourceUtil
						.getString("sys-lbpmservice:label.formula.show"));
			}
			array.add(obj);
		}
		}
		rtn.accumulate(REFUSE_NODE_LIST, array);
		return rtn;
	}

	/**
	 * Builds a RefuseRule from the activity id of the task's node, the process info and the loaded
	 * main model, and returns its super refuse target list.
	 */
	protected List<String> getRefuseNodeIdList(
			OperationParamContext operParamContext) {
		String nodeId = operParamContext.getTask().getFdNode()
				.getFdActivityId();
		IBaseModel mainModel = getMainModel(operParamContext
				.getProcessInstanceInfo().getProcessInstance());
		RefuseRule rule = RefuseRule.getInstance(nodeId, operParamContext
				.getProcessInstanceInfo(), mainModel,
				this.processServiceManager);
		return rule.calculateSuperRefuseToNodeIdList();
	}

	/**
	 * Loads the document model behind the process by its model id and model name.
	 */
	protected IBaseModel getMainModel(ProcessInstance process) {
		return processServiceManager
				.getMainModelPerstenceService().findByPrimaryKey(
						process.getFdModelId(), process.getFdModelName(), false);
	}

	public void setProcessServiceManager(
			ProcessServiceManager processServiceManager) {
		this.processServiceManager = processServiceManager;
	}
}
