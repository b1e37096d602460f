package com.selnotix.kmss.sys.lbpmservice.operation.handler;

import com.selnotix.kmss.sys.lbpm.engine.builder.NodeDefinition;
import com.selnotix.kmss.sys.lbpm.engine.builder.ProcessDefinition;
import com.selnotix.kmss.sys.lbpm.engine.exception.OperationCheckFailureExcepiton;
import com.selnotix.kmss.sys.lbpm.engine.manager.operation.ExecuteResult;
import com.selnotix.kmss.sys.lbpm.engine.manager.operation.OperationCheckerParameters;
import com.selnotix.kmss.sys.lbpm.engine.manager.operation.OperationParameters;
import com.selnotix.kmss.sys.lbpm.engine.manager.task.TaskExecutionContext;
import com.selnotix.kmss.sys.lbpm.engine.operation.AbstractManualOperationBehaviour;
import com.selnotix.kmss.sys.lbpm.engine.service.ConcurrentFinder;
import com.selnotix.kmss.sys.lbpm.engine.service.ExecutionFinder;
import com.selnotix.kmss.sys.lbpm.engine.task.NodeInstanceUtils;
import com.selnotix.kmss.sys.lbpm.pvm.builder.Activity;
import com.selnotix.kmss.sys.lbpm.pvm.execution.Execution;
import com.selnotix.kmss.sys.lbpm.pvm.execution.TaskExecutionHolder;
import com.selnotix.kmss.sys.lbpmservice.node.support.AbstractManualNode;
import com.selnotix.kmss.util.StringUtil;

import net.sf.json.JSONObject;

/**
 * 办理人跳转
 */
public class LbpmHandlerJumpBehaviour extends AbstractManualOperationBehaviour {

    protected static String JUMP_TO_NODE_ID = "jumpToNodeId";

    /**
     * Records the target node on the context so that the engine moves there once this operation
     * reports completion. Subclasses may override this to return a different result.
     */
    protected ExecuteResult getExecuteResult(TaskExecutionContext context,
            OperationParameters parameters) {
        context.takeNodeId(getJumpToNodeId(parameters));
        return ExecuteResult.COMPLETEDESULT;
    }

    protected String getJumpToNodeId(OperationParameters parameters) {
        return getParamStringValue(parameters.getParameterJson(),
                JUMP_TO_NODE_ID);
    }

    /**
     * Rejects the operation before execution when the target node id is missing or empty, so
     * execute never runs without a jump target.
     */
    @Override
    public void checkData(OperationCheckerParameters checkParam,
            OperationParameters operParam) throws OperationCheckFailureExcepiton {
        String jumpNodeId = getParamStringValue(operParam.getParameter(),
                JUMP_TO_NODE_ID);
        if (StringUtil.isNull(jumpNodeId)) {
            throw new OperationCheckFailureExcepiton(
                    "没设置跳转节点");
        }
    }

    @Override
    public ExecuteResult execute(TaskExecutionContext context,
            OperationParameters parameters) throws Exception {
        // The expected main-model status is set before the event fires, so listeners already see
        // it during this operation.
        context.getExecuteParameters().setExpectMainModelStatus("11");
        JSONObject paramObj = JSONObject.fromObject(parameters.getParameter());
        putNotifyTypeIntoTemp(context, paramObj);
        // rerunIfError is copied into the temp parameters only when the client sent it. When the
        // key is absent, nothing in the temp parameters is touched.
        if (paramObj.has("rerunIfError")) {
            String rerunIfError = paramObj.getString("rerunIfError");
            context.getExecuteParameters().getTempParameters().put("rerunIfError", rerunIfError);
        }
        // The event fires before the target node is taken, so listeners run while the context has
        // not yet been told where to go.
        context.fire(new LbpmHandlerJumpEvent(parameters));
        return getExecuteResult(context, parameters);
    }

    /**
     * checkNode and reviewNode rely only on the parent check. Other manual nodes must also pass
     * the parent check and allow jumping through isCanJump. Nodes that are not AbstractManualNode
     * pass without any check.
     */
    @Override
    protected boolean checkOperationInfo(
            OperationCheckerParameters checkParam) {
        NodeDefinition nodeDefinition = checkParam.getNodeDefinition();
        String nodeType = nodeDefinition.getType();
        if ("checkNode".equals(nodeType) || "reviewNode".equals(nodeType)) {
            if (!super.checkOperationInfo(checkParam)) {
                return false;
            }
        } else {
            if (nodeDefinition instanceof AbstractManualNode) {
                AbstractManualNode nodeDef = (AbstractManualNode) nodeDefinition;
                if (!super.checkOperationInfo(checkParam)
                        || !nodeDef.isCanJump()) {
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    protected String getActionNameForOpinion(TaskExecutionContext context,
            OperationParameters parameters) {
        return "{0}-{1}%%"// {0}：身份选择
                + "sys-lbpmservice-operation-handler:lbpmProcess.processor.identity.process;"
                // {1}：操作类型
                + "sys-lbpmservice-operation-handler:lbpmOperations.fdOperType.processor.handlerJump";
    }

    @Override
    protected String getActionInfoForOpinion(TaskExecutionContext context,
            OperationParameters parameters) {
        // With language support enabled, the opinion info carries a JSON description of the node
        // instead of its plain name.
        if (NodeInstanceUtils.isLangSuportEnabled()) {
            return new StringBuilder(
                    "sys-lbpmservice-operation-handler:lbpmNode.opInfo.handler.handlerJump4lang%%")
                            .append(getActionInfoForOpinion4Lang(context,
                                    parameters))
                            .toString();
        }
        return new StringBuilder(
                "sys-lbpmservice-operation-handler:lbpmNode.opInfo.handler.handlerJump%%")
                        .append(getJumpToNodeName(
                                context.getProcessDefinition(),
                                parameters.getParameter()))
                        .toString();
    }

    /**
     * 获取操作数据中的跳转节点名称
     * 
     * @param processDefinition
     * @param parameter
     * @return
     */
    private String getJumpToNodeName(ProcessDefinition processDefinition,
            String parameter) {
        // When the id matches no activity in the definition, the name falls back to the
        // jumpToNodeName sent with the operation.
        String jumpToNodeId = getJumpToNodeId(parameter);
        NodeDefinition nodeDefinition = processDefinition
                .findActivity(jumpToNodeId);
        if (nodeDefinition == null) {
            return getParamStringValue(parameter,
                    "jumpToNodeName");
        }
        return nodeDefinition.getName();
    }

    /**
     * 获取操作数据中的跳转节点Id
     * 
     * @param parameter
     * @return
     */
    private String getJumpToNodeId(String parameter) {
        return getParamStringValue(parameter, JUMP_TO_NODE_ID);
    }

    /**
     * 获取节点Id和名称(多语言模式)
     * 
     * @param context
     * @param parameters
     * @return
     */
    protected String getActionInfoForOpinion4Lang(
            TaskExecutionContext context, OperationParameters parameters) {
        String jumpToNodeId = getJumpToNodeId(parameters.getParameter());
        NodeDefinition nodeDefinition = context.getProcessDefinition()
                .findActivity(jumpToNodeId);
        // Same fallback as the plain-name path, so an unknown id yields the sent name rather than
        // JSON.
        if (nodeDefinition == null) {
            return getParamStringValue(parameters.getParameter(),
                    "jumpToNodeName");
        }
        // For node N3 this gives {"type":"node","value":{"N3":<nodeName from langs>},"def":<node
        // name>}. Without langs the id maps to an empty string, and def is the only name.
        JSONObject node = new JSONObject();
        node.accumulate("type", "node");
        JSONObject jo = new JSONObject();
        if (StringUtil.isNotNull(nodeDefinition.getLangs())) {
            JSONObject langs = JSONObject.fromObject(nodeDefinition.getLangs());
            jo.accumulate(nodeDefinition.getId(), langs.get("nodeName"));
        } else {
            jo.accumulate(nodeDefinition.getId(), "");
        }
        node.accumulate("value", jo);
        node.accumulate("def", nodeDefinition.getName());
        return node.toString();
    }

    /**
     * 检查操作是否支持以流程回溯的方式进行跳转。
     * 
     * @param checkParam
     * @param jumpNodeId
     * @return
     */
    protected boolean traceJumpNodeFrom(OperationCheckerParameters checkParam,
            String jumpNodeId) {
        // Returns false only when the target node has a concurrent holder whose execution differs
        // from the one running the current node. When there is no holder, the jump is allowed.
        CurrentExecutionFinder finder = new CurrentExecutionFinder(checkParam);
        TaskExecutionHolder holder = concurrentFinder
                .getConcurrentHolder(getJumpNode(checkParam, jumpNodeId),
                        finder);
        if (holder != null
                && !finder.current.getFdId().equals(holder.getExecutionId())) {
            return false;
        }
        return true;
    }

    /**
     * 获取要跳转的目标节点
     * 
     * @param checkParam
     * @param jumpNodeId
     * @return
     */
    protected NodeDefinition getJumpNode(
            OperationCheckerParameters checkParam, String jumpNodeId) {
        // The target is looked up in the same process definition as the current node. The result
        // is null when the id is unknown.
        NodeDefinition node = checkParam.getNodeDefinition();
        return node.getProcessDefinition()
                .findActivity(jumpNodeId);
    }

    /**
     * Finder that recognises only the execution found for the current node and returns null for
     * every other node.
     */
    protected class CurrentExecutionFinder implements ExecutionFinder {

        protected final Execution current;

        protected CurrentExecutionFinder(OperationCheckerParameters checkParam) {
            this.current = getNodeExecution(checkParam);
        }

        /**
         * Walks from the checked execution up through its parents until one sits on the current
         * node, matched by both id and type. Returns null if none does.
         */
        protected Execution getNodeExecution(
                OperationCheckerParameters checkParam) {
            NodeDefinition node = checkParam.getNodeDefinition();
            Execution execution = checkParam.getExecution();
            while (execution != null) {
                if (this.match(node, execution)) {
                    return execution;
                }
                execution = execution.getFdParent();
            }
            return null;
        }

        protected boolean match(Activity check, Execution execution) {
            if (check.getId().equals(execution.getFdActivityId())
                    && check.getType().equals(execution.getFdActivityType())) {
                return true;
            }
            return false;
        }

        @Override
        public Execution findExecutionOnNode(Activity check) {
            return current != null && match(check, current) ? current : null;
        }
    }

    /**
     * Injected; traceJumpNodeFrom needs it to be set.
     */
    protected ConcurrentFinder concurrentFinder;

    public void setConcurrentFinder(ConcurrentFinder concurrentFinder) {
        this.concurrentFinder = concurrentFinder;
    }
}
