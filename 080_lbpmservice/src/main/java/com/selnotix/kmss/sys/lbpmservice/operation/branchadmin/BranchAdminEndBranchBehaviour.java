/*
 * Implements the branch-admin "end branch" operation, which sends selected parallel branches of
 * the enclosing concurrent split straight to the split's related node. checkOperationInfo offers
 * the operation only through canEnd, which requires the current user to be a start-branch handler
 * of that split. execute builds a line transition from each selected branch's current node to that
 * related node, takes it, finishes any branch that has ended and fires BranchAdminEndBranchEvent.
 * As in the back-branch behaviour, getConcurrentExecution finds the split by walking up to the
 * first "concurrent" execution.
 */
package com.selnotix.kmss.sys.lbpmservice.operation.branchadmin;

import com.selnotix.kmss.common.dao.IBaseDao;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.lbpm.engine.builder.LineTransitionImp;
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
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmProcess;
import com.selnotix.kmss.sys.lbpm.pvm.execution.Execution;
import com.selnotix.kmss.sys.lbpm.pvm.execution.ExecutionVisitor;
import com.selnotix.kmss.sys.lbpm.pvm.execution.ExecutionWraper;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.springframework.util.StringUtils;

public class BranchAdminEndBranchBehaviour extends AbstractManualOperationBehaviour{
    /**
     * Left empty; whether the operation is offered is decided in checkOperationInfo.
     */
    @Override
    public void checkData(OperationCheckerParameters checkParam, OperationParameters operParam) throws OperationCheckFailureExcepiton {
        // 不需要进行初始化校验
    }

    @Override
    protected ExecuteResult getExecuteResult(TaskExecutionContext context, OperationParameters parameters) {
        // execute returns this after firing its event, so the operation yields no computed result.
        return ExecuteResult.EMPTYRESULT;
    }

    @Override
    public ExecuteResult execute(TaskExecutionContext context, OperationParameters parameters) throws Exception {
        // Ids of the branch executions to end, read from "endConbranchs" and split on ";" with
        // empty tokens dropped; a null value gives an empty list.
        String backConbranchs = this.getParamStringValue(parameters.getParameterJson(), "endConbranchs");
        List<String> idList = Arrays.asList(StringUtils.tokenizeToStringArray(backConbranchs, ";"));
        Execution execution = context.getExecution();
        // The cast relies on a "concurrent" ancestor existing; canEnd rejects the operation when
        // there is none.
        ExecutionWraper concurrentExecution = (ExecutionWraper) getConcurrentExecution(execution);
        SplitNode node = (SplitNode) context.getProcessDefinition().findActivity(concurrentExecution.getFdActivityId());
        concurrentExecution
            .getExecutions().stream().filter(e -> idList.contains(e.getFdId()))
            .forEach(e -> {
                // This transition is built at run time rather than taken from the definition; it
                // runs from the branch's current activity to the split's related node id.
                LineTransitionImp transition = new LineTransitionImp();
                transition.setEndNodeId(node.getRelatedNodeIds());
                transition.setStartNodeId(e.getFdActivityId());
                transition.setProcessDefinition(context.getProcessDefinition());
                // Taking the transition moves the branch on. Child executions are abandoned and
                // "TransitionEndTask" is performed only when that move leaves the execution ended.
                e.take(transition);
                if (e.isEnded()) {
                    e.abandonChildren();
                    e.performAtomicOperation("TransitionEndTask");
                }
            });
        // Fired once, after every selected branch has been moved.
        context.fire(new BranchAdminEndBranchEvent(parameters));
        return this.getExecuteResult(context, parameters);
    }

    @Override
    protected boolean checkOperationInfo(OperationCheckerParameters checkParam) {
        // canEnd is evaluated only when the base checks pass.
        if (!super.checkOperationInfo(checkParam)) {// 基础判断
            return false;
        }
        if (!canEnd(checkParam)) {
            return false;
        }
        return true;
    }

    /**
     * Same rule as the back-branch check: true only for a SplitNode with a configured start-branch
     * handler whose resolved org elements share an id with the current user's authorised org ids.
     * Exceptions are printed and give false.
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

    private boolean canEnd(OperationCheckerParameters checkParam) {
        Execution execution = checkParam.getExecution();
        // Join-node executions and the concurrent parent itself cannot end branches.
        if ("joinNode".equals(execution.getFdActivityType()) || "joinNodeTask".equals(execution.getFdActivityType()) || "concurrent".equals(execution.getFdState())) {// 当前是聚合节点
            return false;
        }
        Execution concurrentExecution = getConcurrentExecution(execution);
        if (concurrentExecution == null) {
            return false;
        }
        NodeDefinition nodeDefinition = checkParam.getNodeDefinition();
        SplitNode node = (SplitNode) nodeDefinition.getProcessDefinition().findActivity(concurrentExecution.getFdActivityId());
        // Unlike back-branch, ending does not count pending or arrived branches; being a
        // start-branch handler of the split is enough.
        if (this.isStartBranchHandler(node, checkParam.getProcess())) {
            return true;
        }
        return false;
    }

    /**
     * Checks the given execution first and then each parent in turn, returning the first in the
     * "concurrent" state, or null.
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
        // Opinion action name made of a "{0}-{1}" pattern followed, after "%%", by two
        // ";"-separated resource keys.
        return "{0}-{1}%%sys-lbpmservice:lbpmProcess.handlerType.branchadmin;sys-lbpmservice-operation-branchadmin:lbpmOperations.fdOperType.processor.endbranch";
    }

    @Override
    protected String getActionInfoForOpinion(TaskExecutionContext context, OperationParameters parameters) {
        // Reads the same ids as execute and joins the matching branch names with commas after
        // "%%", for example "...endbranch.info%%Review,Audit".
        String endConbranchs = this.getParamStringValue(parameters.getParameterJson(), "endConbranchs");
        List<String> idList = Arrays.asList(StringUtils.tokenizeToStringArray(endConbranchs, ";"));
        Execution execution = context.getExecution();
        ExecutionWraper concurrentExecution = (ExecutionWraper) this.getConcurrentExecution(execution);
        String fdName = concurrentExecution
                    .getExecutions().stream().filter(e -> idList.contains(e.getFdId()))
                    .map(ExecutionVisitor::getFdName).collect(Collectors.joining(","));
        return new StringBuilder("sys-lbpmservice-operation-branchadmin:lbpmOperations.fdOperType.processor.endbranch.info%%").append(fdName).toString();
    }
}
