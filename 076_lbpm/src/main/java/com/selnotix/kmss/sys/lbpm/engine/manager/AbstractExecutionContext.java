/*
 * Wraps one running execution together with the persistence access manager and the service
 * manager, and derives from them what a process step needs: the execution parameters, the process
 * definition and instance, the current task, node and node definition, and the main document
 * model. Subclasses supply the current task through getTask, and every node lookup starts from it,
 * so a null task makes the node and node definition lookups return null and makes getWorkitem
 * throw. The main model is loaded lazily and cached in the execution parameters, so later saves
 * write the same object. Notify type and notify level are resolved through fallback chains that
 * start from the temporary execution parameters.
 */
package com.selnotix.kmss.sys.lbpm.engine.manager;

import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.lbpm.engine.builder.AbstractHandlerNode;
import com.selnotix.kmss.sys.lbpm.engine.builder.LineTransition;
import com.selnotix.kmss.sys.lbpm.engine.builder.NodeDefinition;
import com.selnotix.kmss.sys.lbpm.engine.builder.NodeInstance;
import com.selnotix.kmss.sys.lbpm.engine.builder.ProcessDefinition;
import com.selnotix.kmss.sys.lbpm.engine.builder.TaskInstance;
import com.selnotix.kmss.sys.lbpm.engine.exception.IllegalCallException;
import com.selnotix.kmss.sys.lbpm.engine.manager.node.INodeDesc;
import com.selnotix.kmss.sys.lbpm.engine.manager.node.NodeDescType;
import com.selnotix.kmss.sys.lbpm.engine.manager.node.NodeType;
import com.selnotix.kmss.sys.lbpm.engine.manager.node.NodeTypeManager;
import com.selnotix.kmss.sys.lbpm.engine.persistence.AccessManager;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmNode;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmProcess;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmWorkitem;
import com.selnotix.kmss.sys.lbpm.pvm.WorkflowRuntimeException;
import com.selnotix.kmss.sys.lbpm.pvm.execution.OpenExecution;
import com.selnotix.kmss.sys.lbpmservice.support.model.LbpmSettingDefault;
import com.selnotix.kmss.util.StringUtil;

import java.util.Iterator;
import java.util.List;

import net.sf.json.JSONObject;

public abstract class AbstractExecutionContext<T extends OpenExecution> {

    private final T execution;

    private final AccessManager accessManager;

    private final ProcessServiceManager serviceManager;

    public AbstractExecutionContext(T execution, AccessManager accessManager,
            ProcessServiceManager serviceManager) {
        super();
        this.execution = execution;
        this.accessManager = accessManager;
        this.serviceManager = serviceManager;
    }

    public AccessManager getAccessManager() {
        return accessManager;
    }

    public ProcessServiceManager getServiceManager() {
        return serviceManager;
    }

    public T getExecution() {
        return execution;
    }

    public ExecutionParameters getExecuteParameters() {
        // The cast requires the execution to carry an ExecutionParameters object; any other
        // Parameters implementation gives a ClassCastException here and in every getter built on
        // this one.
        return (ExecutionParameters) execution.getParameters();
    }

    public ProcessParameters getProcessParameters() {
        return getExecuteParameters().getProcessParameters();
    }

    public ProcessDefinition getProcessDefinition() {
        return (ProcessDefinition) execution.getProcessDefinition();
    }

    public LbpmProcess getProcessInstance() {
        return getExecuteParameters().getProcessInstance();
    }

    public abstract TaskInstance getTask();

    /**
     * Resolves the definition by looking up the node instance's activity id in the process
     * definition, and returns null when there is no current task.
     */
    public NodeDefinition getNodeDefinition() {
        NodeInstance node = this.getNodeInstance();
        if (node == null) {
            return null;
        }
        return this.getProcessDefinition()
                .findActivity(node.getFdActivityId());
    }

    public NodeDefinition getIncomingNodeDefinition() {
        // The incoming node id comes from the process instance's temporary data under
        // IncomingFactNodeId; a null or empty id gives null without any lookup.
        String fromFactNodeId = (String) getProcessInstance().getTempData()
                .get("IncomingFactNodeId");
        if (StringUtil.isNotNull(fromFactNodeId)) {
            return this.getProcessDefinition().findActivity(fromFactNodeId);
        }

        return null;
    }

    public LbpmNode getNodeInstance() {
        if (this.getTask() == null) {
            return null;
        }
        return (LbpmNode) this.getTask().getFdNode();
    }

    /**
     * Throws IllegalCallException when the current task is not an LbpmWorkitem, which includes the
     * case where getTask returns null.
     */
    public LbpmWorkitem getWorkitem() throws IllegalCallException {
        TaskInstance task = this.getTask();
        if (task instanceof LbpmWorkitem) {
            return (LbpmWorkitem) task;
        }
        throw new IllegalCallException("当前任务不是工作项");
    }

    public IBaseModel getMainModel() {
        // Uses the model already held in the execution parameters if there is one; otherwise it
        // loads the model by id and name and stores it back, so later calls and saveMainModel see
        // the same instance.
        ExecutionParameters param = this.getExecuteParameters();
        IBaseModel model = param.getModel();
        if (model == null) {
            model = this.serviceManager.getMainModelPerstenceService()
                    .findByPrimaryKey(param.getModelId(), param.getModelName(),
                            true);
            param.setModel(model);
        }
        return model;
    }

    public void saveMainModel() {
        // Reads the parameters directly instead of calling getMainModel, so nothing is loaded or
        // saved if the model was never set or loaded.
        IBaseModel model = this.getExecuteParameters().getModel();
        if (model != null) {
            this.serviceManager.getMainModelPerstenceService()
                    .saveMainModel(model);
        }
    }

    /**
     * True only when the node type's task description is run automatically, is a branch and is not
     * a handler; the type is looked up for the given model name through NodeTypeManager.
     */
    private boolean isManualBranch(String type, String modelName) {
        NodeTypeManager manager = NodeTypeManager.getInstance();
        NodeType nodeType = manager.getType(type, modelName);
        NodeDescType descType = nodeType.getNodeDescType();
        INodeDesc nodeDesc = descType.getTaskDesc();
        if (nodeDesc.isAutomaticRun() && nodeDesc.isBranch()
                && !nodeDesc.isHandler()) {
            return true;
        }
        return false;
    }

    /**
     * Same test as isManualBranch, with the concurrent flag in place of the branch flag.
     */
    private boolean isConcurrent(String type, String modelName) {
        NodeTypeManager manager = NodeTypeManager.getInstance();
        NodeType nodeType = manager.getType(type, modelName);
        NodeDescType descType = nodeType.getNodeDescType();
        INodeDesc nodeDesc = descType.getTaskDesc();
        if (nodeDesc.isAutomaticRun() && nodeDesc.isConcurrent()
                && !nodeDesc.isHandler()) {
            return true;
        }
        return false;
    }

    /**
     * Walks the current node's incoming transitions in order and returns the first source node
     * whose id is a key of the notify-type map, or null when none matches or there is no current
     * node definition.
     */
    private NodeDefinition getNotifyNodePreviousNode(JSONObject o) {
        NodeDefinition source = null;
        NodeDefinition nodeDefinition = this.getNodeDefinition();
        if (nodeDefinition != null) {
            List<LineTransition> transitionList = nodeDefinition
                    .getIncomingTransitions();
            for (LineTransition transition : transitionList) {
                NodeDefinition sourceTemp = transition.getSource();
                if (sourceTemp != null && o.containsKey(sourceTemp.getId())) {
                    source = sourceTemp;
                    break;
                }
            }
        }

        return source;
    }

    /**
     * Returns the recorded notify type of the previous node only when that node is an automatic
     * branch or concurrent gateway; for any other node, such as a handler node, it returns an
     * empty string so the caller falls back further.
     */
    private String previousNotifyType(JSONObject o,
            NodeDefinition previousNode) {
        String notifyType = "";
        String modelName = this.getExecuteParameters().getModelName();

        if (previousNode != null && o.containsKey(previousNode.getId())
                && (isManualBranch(previousNode.getType(), modelName)
                        || isConcurrent(previousNode.getType(), modelName))) {
            notifyType = o.getString(previousNode.getId());
        }

        return notifyType;
    }

    public String getNotifyType() {
        // 优先级：本节点->前驱网关->处理人节点->流程->系统默认设置->todo
        String notifyType = (String) this.getExecuteParameters()
                .getTempParameters()
                .get("notifyType");
        // 转移的时候记录的通知方式
        if (StringUtil.isNotNull(notifyType)
                && notifyType.indexOf("{") != -1
                && notifyType.indexOf("}") != -1) {
            JSONObject o = JSONObject.fromObject(notifyType);
            // Without a current node definition there is no node id to match, so the value the
            // iterator yields last is taken.
            if (this.getNodeDefinition() == null) {
                Iterator k = o.values().iterator();
                while( k.hasNext()) {
                    notifyType = (String)k.next();
                }
            } else {
                String nodeId = this.getNodeDefinition().getId();
                if (o.containsKey(nodeId)) {
                    // 到达下一节点时设置通知方式
                    notifyType = o.getString(nodeId);
                } else { // 记录了上一次的通知方式
                    // The current node has no entry of its own, so it inherits the value recorded
                    // for a preceding gateway, if there is one.
                    NodeDefinition nodeDefinitionTemp = getNotifyNodePreviousNode(o);
                    if (nodeDefinitionTemp != null) {
                        notifyType = previousNotifyType(o, nodeDefinitionTemp);
                    } else {
                        notifyType = "";
                    }
                }
            }
        }
        // 设置到处理人的通知方式
        if (StringUtil.isNull(notifyType)) {
            // Only handler nodes carry their own notify type; other node kinds go straight on to
            // the process setting.
            NodeDefinition nodeDef = this.getNodeDefinition();
            // 节点属性的notifyType
            if (nodeDef instanceof AbstractHandlerNode) {
                notifyType = ((AbstractHandlerNode) nodeDef).getNotifyType();
            }
        }
        // 流程属性的notifyType
        if (StringUtil.isNull(notifyType)) {
            notifyType = this.getProcessDefinition().getNotifyType();
        }
        // 系统默认设置的notifyType
        if (StringUtil.isNull(notifyType)) {
            try {
				notifyType = new LbpmSettingDefault().getDefaultNotifyType();
			} catch (Exception e) {
				throw new WorkflowRuntimeException(e);
			}
        }
        // 默认值
        if (StringUtil.isNull(notifyType)) {
            notifyType = "todo";
        }
        return notifyType;
    }

    /**
     * Takes notifyLevel from the temporary parameters first, then from the process instance's
     * stored parameters, and uses 3 when both are empty.
     */
    public String getNotifyLevel() {
        // 通知级别
        String notifyLevel = (String) this.getExecuteParameters()
                .getTempParameters().get("notifyLevel");
        if (StringUtil.isNull(notifyLevel)) {
            ProcessParameters parameters = this.getProcessParameters();
            notifyLevel = parameters.getInstanceParamValue(
                    this.getProcessInstance(), "notifyLevel");
        }
        // 默认值为3
        if (StringUtil.isNull(notifyLevel)) {
            notifyLevel = "3";
        }
        return notifyLevel;
    }
}
