/*
 * Builds the parameters for a super-refuse operation: a "refuseNodeList" array describing each
 * node the current task may be sent back to. getRefuseNodeIdList loads the document's main model
 * and asks RefuseRule for the target node ids of the task's activity. getParams then looks each id
 * up in the process definition and keeps only manual nodes, writing their id, name, description
 * and handler details. processServiceManager must be set through its setter before either method
 * is used.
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

public class LbpmHandlerSuperRefuseAccessor implements IOperationParamAccessor {

    /**
     * Key of the result array; getParams writes the same text as a literal.
     */
    static final String REFUSE_NODE_LIST = "refuseNodeList";
    protected ProcessServiceManager processServiceManager;

    @Override
    public JSONObject getParams(OperationParamContext context) {
        JSONObject rtn = new JSONObject();
        List<String> ids = getRefuseNodeIdList(context);
        ProcessDefinition processDefinition = context.getProcessInstanceInfo().getProcessDefinitionInfo().getDefinition();
        ProcessInstance process = context.getProcessInstance();
        JSONArray array = new JSONArray();
        // Ids that the definition cannot find, or that are not manual nodes, are skipped silently;
        // the remaining entries keep the order of the rule's list.
        for (String id : ids) {
            NodeDefinition nodeDefinition = processDefinition.findActivity(id);
            if (nodeDefinition != null && nodeDefinition instanceof ManualNodeDefinition) {
                ManualNodeDefinition manualNodeDefinition = (ManualNodeDefinition) nodeDefinition;
                JSONObject obj = new JSONObject();
                obj.accumulate("id", nodeDefinition.getId());
                obj.accumulate("name", nodeDefinition.getName());
                obj.accumulate("desc", StringUtil.getString(nodeDefinition.getDescription()));
                // Handlers are listed only when the select type is "org" or empty; any other type
                // gets just a localized handlerNames label and no handlerIds key.
                if ("org".equals(manualNodeDefinition.getHandlerSelectType())
                        || StringUtil.isNull(manualNodeDefinition.getHandlerSelectType())) {
                    // A draft node uses the process creator's id and name instead of the node's
                    // configured handlers.
                    if(manualNodeDefinition instanceof  DraftNode){
                        obj.accumulate("handlerIds", process.getFdCreator().getFdId());
                        obj.accumulate("handlerNames", process.getFdCreator().getFdName());
                    }else{
                        obj.accumulate("handlerIds", manualNodeDefinition.getHandlerIds());
                        obj.accumulate("handlerNames", manualNodeDefinition.getHandlerNames());
                    }
                } else {
                    obj.accumulate("handlerNames", ResourceUtil.getString("sys-lbpmservice:label.formula.show"));
                }
                array.add(obj);
            }
        }
        rtn.accumulate("refuseNodeList", array);
        return rtn;
    }

    protected List<String> getRefuseNodeIdList(OperationParamContext context) {
        // The rule is keyed by the activity id of the node that the current task belongs to.
        String nodeId = context.getTask().getFdNode().getFdActivityId();
        IBaseModel mainModel = getMainModel(context.getProcessInstanceInfo().getProcessInstance());
        RefuseRule rule = RefuseRule.getInstance(nodeId, context.getProcessInstanceInfo(), mainModel, processServiceManager);
        return rule.calculateSuperRefuseToNodeIdList();
    }

    protected IBaseModel getMainModel(ProcessInstance process) {
        // The main model is found by the process's model id and model name.
        return processServiceManager.getMainModelPerstenceService().findByPrimaryKey(process.getFdModelId(),
                process.getFdModelName(), false);
    }

    public void setProcessServiceManager(ProcessServiceManager processServiceManager) {
        this.processServiceManager = processServiceManager;
    }
}
