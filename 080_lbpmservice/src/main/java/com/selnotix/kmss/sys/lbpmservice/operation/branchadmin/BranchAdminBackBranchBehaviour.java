/*
 * Implements the branch-admin "back branch" operation on a concurrent split by withdrawing
 * selected parallel branches and marking their history nodes as routed back. checkOperationInfo
 * decides whether the operation is offered, through canBack. canBack requires the current user to
 * be a configured start-branch handler of the enclosing split node, and it also requires enough
 * branch work still pending. execute lowers the split's started-branch counter, collects the node
 * ids between the split and its related node for each chosen branch, abandons those branches'
 * tasks, updates history and fires BranchAdminBackBranchEvent. Every path finds the enclosing
 * split with getConcurrentExecution, which walks up to the first execution in the "concurrent"
 * state.
 */
package com.selnotix.kmss.sys.lbpmservice.operation.branchadmin;

import com.selnotix.kmss.common.dao.IBaseDao;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.lbpm.engine.builder.NodeDefinition;
import com.selnotix.kmss.sys.lbpm.engine.exception.OperationCheckFailureExcepiton;
import com.selnotix.kmss.sys.lbpm.engine.integrate.org.ILbpmOrgAttributeParseService;
import com.selnotix.kmss.sys.lbpm.engine.integrate.org.OrgAttributeInfo;
import com.selnotix.kmss.sys.lbpm.engine.manager.ProcessServiceManager;
import com.selnotix.kmss.sys.lbpm.engine.manager.operation.ExecuteResult;
import com.selnotix.kmss.sys.lbpm.engine.manager.operation.OperationCheckerParameters;
import com.selnotix.kmss.sys.lbpm.engine.manager.operation.OperationParameters;
import com.selnotix.kmss.sys.lbpm.engine.manager.task.TaskExecutionContext;
import com.selnotix.kmss.sys.lbpm.engine.node.splitnode.SplitNode;
import com.selnotix.kmss.sys.lbpm.engine.operation.AbstractManualOperationBehaviour;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmExecution;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmProcess;
import com.selnotix.kmss.sys.lbpm.pvm.execution.Execution;
import com.selnotix.kmss.sys.lbpm.pvm.execution.ExecutionVisitor;
import com.selnotix.kmss.sys.lbpm.pvm.execution.ExecutionWraper;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.springframework.util.StringUtils;

public class BranchAdminBackBranchBehaviour extends AbstractManualOperationBehaviour{
    /**
     * Left empty so that no data check blocks the operation; whether it is offered is decided in
     * checkOperationInfo instead.
     */
    @Override
    public void checkData(OperationCheckerParameters checkParam, OperationParameters operParam) throws OperationCheckFailureExcepiton {
        // 不需要进行初始化校验
    }

    @Override
    protected ExecuteResult getExecuteResult(TaskExecutionContext context, OperationParameters parameters) {
        // execute ends by returning this, so the operation yields EMPTYRESULT rather than a
        // computed result.
        return ExecuteResult.EMPTYRESULT;
    }

    @Override
    public ExecuteResult execute(TaskExecutionContext context, OperationParameters parameters) throws Exception {
        // The parameter holds child execution ids separated by ";". Spring's tokenizer trims
        // tokens, drops empty ones and gives an empty array for null, so "a; b;" becomes [a, b]
        // and idList may be empty.
        String backConbranchs = this.getParamStringValue(parameters.getParameterJson(), "backConbranchs");
        List<String> idList = Arrays.asList(StringUtils.tokenizeToStringArray(backConbranchs, ";"));
        Execution execution = context.getExecution();
        // The cast relies on a "concurrent" ancestor existing; canBack rejects the operation when
        // getConcurrentExecution finds none.
        ExecutionWraper concurrentExecution = (ExecutionWraper) getConcurrentExecution(execution);
        SplitNode node = (SplitNode) context.getProcessDefinition().findActivity(concurrentExecution.getFdActivityId());
        // The counter key is the split node id followed by "#startedBranchSize", for example
        // "N5#startedBranchSize".
        String key = new StringBuilder(String.valueOf(node.getId())).append("#").append("startedBranchSize").toString();

        String currentLines = context.getProcessParameters().getInstanceParamValue(context.getProcessInstance(), key);
        // Lowers the stored started-branch count by the number of withdrawn ids, so "3" with two
        // ids stores "1". The stored value must parse as an integer, or Integer.valueOf throws.
        context.getProcessParameters().setInstanceParamValue(context.getProcessInstance(), key, new StringBuilder(String.valueOf(Integer.valueOf(currentLines).intValue() - idList.size())).toString());
        // Gathers the definition node ids on each withdrawn branch, backwards to the split and
        // forwards to its related node; they become the factNodeIds of the history update below.
        List<String> nodeIds = new ArrayList<>();
        concurrentExecution
            .getExecutions().stream().filter(e -> idList.contains(e.getFdId()))
            .forEach(e -> {
                NodeDefinition nodedefinition = context.getProcessDefinition().findActivity(e.getFdActivityId());
                if (nodedefinition != null) {
                    // The backward walk runs first and adds the branch's current node along the
                    // way.
                    getNodeIdsToSplitNode(nodeIds, nodedefinition, node);
                    // The id is removed again because getNodeIdsToJoinNode skips ids already
                    // present; without this it would not start from this node or follow its
                    // outgoing transitions.
                    nodeIds.remove(nodedefinition.getId());
                    getNodeIdsToJoinNode(nodeIds, nodedefinition, node);
                }
                // The branch's task is abandoned even when its node definition is not found.
                concurrentExecution.abandon(e.getTask());
            });

        Map<String,Object> values = new HashMap<String,Object>();
        values.put("processId", context.getProcessInstance().getFdId());
        values.put("factNodeIds", nodeIds);
        values.put("fdRouteType", "BACK");
        // Runs the named statement with the process id, the collected node ids and the route type
        // "BACK".
        context.getAccessManager().execute("LbpmHistoryNode.updateRouteTpyeByProcessIdAndFactNodeId", values);
        // The event is fired only after the branches are abandoned and the history statement has
        // run.
        context.fire(new BranchAdminBackBranchEvent(parameters));
        return this.getExecuteResult(context, parameters);
    }

    /**
     * Depth-first walk backwards over incoming transitions that adds each node id once. The list
     * doubles as the visited set, which stops cycles, and the walk never recurses into the split
     * node itself.
     */
    private void getNodeIdsToSplitNode(List<String> nodeIds, NodeDefinition node, NodeDefinition splitNode) {
        if (!nodeIds.contains(node.getId())) {
            nodeIds.add(node.getId());
            node.getIncomingTransitions().forEach(transition -> {
                if (!splitNode.equals(transition.getSource())) {
                    getNodeIdsToSplitNode(nodeIds, transition.getSource(), splitNode);
                }
            });
        }
    }

    /**
     * Forward counterpart that follows only outgoing transitions with a destination. It stops
     * before the destination whose id equals the split's getRelatedNodeIds() value, so that node's
     * id is not added here.
     */
    private void getNodeIdsToJoinNode(List<String> nodeIds, NodeDefinition node, SplitNode splitNode) {
        if (!nodeIds.contains(node.getId())) {
            nodeIds.add(node.getId());
            node.getOutgoingTransitions().forEach(transition -> {
                if (transition.getDestination() != null && !splitNode.getRelatedNodeIds().equals(transition.getDestination().getId())) {
                    getNodeIdsToJoinNode(nodeIds, transition.getDestination(), splitNode);
                }
            });
        }
    }

    @Override
    protected boolean checkOperationInfo(OperationCheckerParameters checkParam) {
        // canBack is evaluated only when the base checks pass.
        if (!super.checkOperationInfo(checkParam)) {// 基础判断
            return false;
        }
        if (!canBack(checkParam)) {
            return false;
        }
        return true;
    }

    /**
     * True only for a SplitNode with a start-branch handler configured whose handlers, resolved
     * against this process's model, include one of the current user's authorised org ids. For
     * example, handlers resolving to A and B against a user holding [B, C] give true. Any
     * exception while loading or parsing is printed and yields false.
     */
    private boolean isStartBranchHandler(NodeDefinition node, LbpmProcess process) {
        if (node == null) {
            return false;
        }
        if (node instanceof SplitNode) {
            SplitNode splitNode = (SplitNode) node;
            String startBranchHandlerId = splitNode.getStartBranchHandlerId();
            if (StringUtil.isNotNull(startBranchHandlerId)) {
                ProcessServiceManager manager = (ProcessServiceManager) SpringBeanUtil.getBean("lbpmProcessServiceManager");
                IBaseDao baseDao = (IBaseDao) SpringBeanUtil.getBean("KmssBaseDao");
                ILbpmOrgAttributeParseService orgParseService = manager.getOrgAttributeParseService();

                try {
                    // Loads the process's business model so the handler setting can be resolved
                    // against it.
                    IBaseModel baseModel = baseDao.findByPrimaryKey(process.getFdModelId(), process.getFdModelName(), false);
                    OrgAttributeInfo attributeInfo = new OrgAttributeInfo(splitNode.getStartBranchHandlerSelectType(), startBranchHandlerId, baseModel, process.getFdIdentity());
                    attributeInfo.setNodeId(splitNode.getId());

                    List<SysOrgElement> elements = orgParseService.parseOrgAttributeInfo(attributeInfo);
                    List orgIds = UserUtil.getKMSSUser().getUserAuthInfo().getAuthOrgIds();
                    if (ArrayUtil.isEmpty(orgIds) || ArrayUtil.isEmpty(elements)) {
                        return false;
                    } else {
                        return elements.stream().anyMatch(element -> orgIds.contains(element.getFdId()));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    return false;
                }
            }
        }
        return false;
    }

    private boolean canBack(OperationCheckerParameters checkParam) {
        LbpmProcess process = checkParam.getProcess();
        Execution execution = checkParam.getExecution();
        // An execution at a join node, or one that is itself the concurrent parent, cannot
        // withdraw branches.
        if ("joinNode".equals(execution.getFdActivityType()) || "joinNodeTask".equals(execution.getFdActivityType()) || "concurrent".equals(execution.getFdState())) {// 当前是聚合节点
            return false;
        }
        Execution concurrentExecution = getConcurrentExecution(execution);
        if (concurrentExecution == null) {
            return false;
        }
        NodeDefinition nodeDefinition = checkParam.getNodeDefinition();
        SplitNode node = (SplitNode) nodeDefinition.getProcessDefinition().findActivity(concurrentExecution.getFdActivityId());
        // Only a start-branch handler of the enclosing split passes; every other user gets false.
        if (this.isStartBranchHandler(node, process)) {
            List<LbpmExecution> toArrive = new ArrayList<>();
            List<LbpmExecution> arrived = new ArrayList<>();
            // Sorts the split node's direct child executions into those already at a join node
            // (arrived) and all others (toArrive).
            process.getFdExecutions().stream().filter(fdExecution -> fdExecution.getFdParent() != null &&
                node.getId().equals(fdExecution.getFdParent().getFdActivityId()))
                    .forEach(fdExecution -> {
                        if ("joinNode".equals(fdExecution.getFdActivityType())) {
                            arrived.add(fdExecution);
                        } else {
                            toArrive.add(fdExecution);
                        }
                    });
            if (toArrive.size() > 1) {// 大于一个还未到达其汇聚节点的后续节点，可以进行回退
                return true;
            }
            // With exactly one pending branch, back is still allowed if any arrived execution has
            // children of its own. For example, one pending branch and one arrived branch with a
            // child give a count of 1 and return true.
            if (toArrive.size() == 1 && arrived.size() > 0) {
                long count = process.getFdExecutions().stream().filter(fdExecution -> arrived.stream().anyMatch(aExecution -> aExecution.equals(fdExecution.getFdParent()))).count();
                if (count > 0) {// 已到达汇聚节点的节点，还存在后续，可以进行回退
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Checks the given execution first and then each parent in turn, returning the first in the
     * "concurrent" state, or null when none is.
     */
    private Execution getConcurrentExecution(Execution current) {
        Execution execution = current;
        while (execution != null) {
            if ("concurrent".equals(execution.getFdState())) {
                return execution;
            }
            execution = execution.getFdParent();
        }
        return null;
    }

    @Override
    protected String getActionNameForOpinion(TaskExecutionContext context, OperationParameters parameters) {
        // Opinion action name made of a "{0}-{1}" pattern followed, after "%%", by two resource
        // keys separated by ";".
        return "{0}-{1}%%sys-lbpmservice:lbpmProcess.handlerType.branchadmin;sys-lbpmservice-operation-branchadmin:lbpmOperations.fdOperType.processor.backbranch";
    }

    @Override
    protected String getActionInfoForOpinion(TaskExecutionContext context, OperationParameters parameters) {
        // Re-parses the same "backConbranchs" parameter as execute, so the opinion names exactly
        // the branches selected for withdrawal.
        String backConbranchs = this.getParamStringValue(parameters.getParameterJson(), "backConbranchs");
        List<String> idList = Arrays.asList(StringUtils.tokenizeToStringArray(backConbranchs, ";"));
        Execution execution = context.getExecution();
        ExecutionWraper concurrentExecution = (ExecutionWraper) this.getConcurrentExecution(execution);
        // Names of the matching child executions joined with commas, for example "Review,Audit";
        // an empty selection gives an empty string.
        String fdName = concurrentExecution
                    .getExecutions().stream().filter(e -> idList.contains(e.getFdId()))
                    .map(ExecutionVisitor::getFdName).collect(Collectors.joining(","));
        // The joined names follow "%%" after the info resource key.
        return new StringBuilder("sys-lbpmservice-operation-branchadmin:lbpmOperations.fdOperType.processor.backbranch.info%%").append(fdName).toString();
    }
}
