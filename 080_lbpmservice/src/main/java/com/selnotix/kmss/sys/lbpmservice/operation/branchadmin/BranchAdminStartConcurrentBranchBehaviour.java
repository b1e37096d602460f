/*
 * Lets a branch administrator start chosen outgoing branches of a concurrent split node. The check
 * side walks up from the current execution to the nearest execution in state "concurrent" and
 * resolves its split node. It allows the operation only when the current user's authorised org ids
 * match the split node's start-branch handler and at least one outgoing line has no child
 * execution yet. The execute side picks the lines named in "restartConbranchs", raises a
 * started-branch counter kept as a process instance parameter, and writes an audit note. It then
 * fires a SplitOperation that creates one concurrent task per line, adds the new targets to the
 * split's history node, and fires BranchAdminStartConcurrentBranchEvent. concurrentFinder must be
 * injected before getConcurrent reaches an execution that has a parent.
 */
package com.selnotix.kmss.sys.lbpmservice.operation.branchadmin;

import com.selnotix.kmss.common.dao.IBaseDao;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.lbpm.engine.builder.LineTransition;
import com.selnotix.kmss.sys.lbpm.engine.builder.NodeDefinition;
import com.selnotix.kmss.sys.lbpm.engine.exception.ConcurrentNotClosedException;
import com.selnotix.kmss.sys.lbpm.engine.exception.OperationCheckFailureExcepiton;
import com.selnotix.kmss.sys.lbpm.engine.integrate.auditnote.AuditNoteContext;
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
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmHistoryNode;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmProcess;
import com.selnotix.kmss.sys.lbpm.engine.service.ConcurrentFinder;
import com.selnotix.kmss.sys.lbpm.engine.service.ConcurrentScope;
import com.selnotix.kmss.sys.lbpm.engine.service.ExecutionFinder;
import com.selnotix.kmss.sys.lbpm.engine.task.NodeInstanceUtils;
import com.selnotix.kmss.sys.lbpm.pvm.builder.Activity;
import com.selnotix.kmss.sys.lbpm.pvm.event.EndedTaskEvent;
import com.selnotix.kmss.sys.lbpm.pvm.execution.Execution;
import com.selnotix.kmss.sys.lbpm.pvm.execution.ExecutionWraper;
import com.selnotix.kmss.sys.lbpm.pvm.operation.AtomicOperation;
import com.selnotix.kmss.sys.lbpm.pvm.operation.MoveToConcurrentTask;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import net.sf.json.JSONObject;

import org.springframework.util.StringUtils;

/**
 * 再激活
 * 
 */
public class BranchAdminStartConcurrentBranchBehaviour extends AbstractManualOperationBehaviour {

    /**
     * Set through setConcurrentFinder and read only in getConcurrent, where it finds the closed
     * concurrent scope around the split node.
     */
    private ConcurrentFinder concurrentFinder;

    /**
     * Nothing is validated here; permission and branch availability are decided in
     * checkOperationInfo instead.
     */
    @Override
    public void checkData(OperationCheckerParameters checker,
                          OperationParameters parameter)
            throws OperationCheckFailureExcepiton {
    }

    /**
     * Called as the last step of execute; this class returns the empty result, and subclasses may
     * override it.
     */
    protected ExecuteResult getExecuteResult(TaskExecutionContext context,
            OperationParameters parameters) {
        return ExecuteResult.EMPTYRESULT;
    }

    @Override
    public ExecuteResult execute(TaskExecutionContext context,
                                      OperationParameters parameters) throws Exception {

        // The parameter holds end node ids joined by semicolons, e.g. "N5;N7". Ids that match no
        // outgoing line are dropped, and a repeated id adds the same line twice.
        String targetBranch = getParamStringValue(parameters.getParameterJson(), "restartConbranchs");
        String[] targetBranchAry = targetBranch.split(";");

        // Precondition: a concurrent ancestor exists, as checkOperationInfo requires; otherwise
        // getSplitNode returns null and the cast node is null.
        SplitNode node = (SplitNode) getSplitNode(context);
        List<LineTransition> lines = new ArrayList<LineTransition>();
        List<LineTransition> outgoingTransitions = node.getOutgoingTransitions();
        // The selection follows the outgoing transition order, not the parameter order: "N7;N5"
        // with outgoing order N5, N7 yields the N5 line first.
        for (LineTransition line : outgoingTransitions) {
            // 选中的分支加入待启动列表
            for( String nodeId : targetBranchAry){
                if (nodeId.equals(line.getEndNodeId())) {
                    lines.add(line);
                }
            }
        }

        // 累计已启动的分支数
        String key = node.getId()+"#startedBranchSize";
        // The key is "<split node id>#startedBranchSize", e.g. "Split1#startedBranchSize", and the
        // value is kept as a string.
        String size = context.getProcessParameters().getInstanceParamValue(context.getProcessInstance(),key);
        // Integer.valueOf needs the stored value to be present and numeric; "3" plus two selected
        // lines stores "5".
        context.getProcessParameters().setInstanceParamValue(context.getProcessInstance(),key,Integer.valueOf(size)+lines.size()+"");

        // 处理日志
        addLog(context,lines);
        
        // The parent of the current execution is taken as the split wrapper, and its activity id
        // locates the split node definition.
        ExecutionWraper splitWraper = (ExecutionWraper) context.getExecution().getFdParent();
        NodeDefinition splitNodeDefinition = context.getProcessDefinition().findActivity(splitWraper.getFdActivityId());
        // Stores the split node id as a temporary execute parameter under "<wrapper
        // id>_concurrent_branch" before the firing below.
        context.getExecuteParameters().putTempParameters(splitWraper.getFdId() + "_concurrent_branch",
                splitNodeDefinition.getId());
        // The EndedTaskEvent carries the selected lines. getConcurrent decides which execution
        // becomes the concurrent root that receives the new branch tasks.
        splitWraper.fire(new EndedTaskEvent(lines), splitWraper.getTask(), new SplitOperation(getConcurrent(splitWraper, node),
                        lines));

        // 更新历史节点的目标分支ID
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("processId", context.getProcessInstance().getFdId());
        params.put("factNodeId", node.getId());
        // Finds the first history node recorded for this process at the split node.
        LbpmHistoryNode historyNode = (LbpmHistoryNode)context.getAccessManager().findFirst("LbpmHistoryNode.findByProcessIdAndFactNodeId",params);
        if(historyNode != null) {
            // fdTargetId is a semicolon-joined list, and tokenizing drops empty tokens. New ids
            // are appended only if absent, so "N3;N5" plus N5 and N7 becomes "N3;N5;N7".
            List asList = ArrayUtil.convertArrayToList(StringUtils.tokenizeToStringArray(historyNode.getFdTargetId(), ";"));
            lines.stream().map(LineTransition::getEndNodeId).forEach(nodeId->{
                if(!asList.contains(nodeId)){
                    asList.add(nodeId);
                }
            });
            historyNode.setFdTargetId((String)asList.stream().collect(Collectors.joining(";")));
            context.getAccessManager().update(historyNode);
        }

        // Fired only after the branches, counter, log and history have all been updated.
        context.fire(new BranchAdminStartConcurrentBranchEvent(parameters));
        return getExecuteResult(context, parameters);
    }

    @Override
    protected boolean checkOperationInfo(OperationCheckerParameters checkParameters) {
        // All four conditions must hold. Short-circuiting means the handler lookup, which loads
        // the business model, runs only when a concurrent ancestor exists.
        if (super.checkOperationInfo(checkParameters)
                && getConcurrentExecution(checkParameters.getExecution()) != null && isStartBranchHandler(checkParameters)
                && canStart(checkParameters)) {
            return true;
        }
        return false;
    }

    /**
     * 判断是否是指定的分支启动人
     */
    private boolean isStartBranchHandler(OperationCheckerParameters checkParameters) {
        Execution splitExecution = getConcurrentExecution(checkParameters.getExecution());
        if (splitExecution != null) {
            // The split node is resolved from the nearest concurrent ancestor. A missing node, a
            // non-SplitNode or an empty handler id all end in false.
            NodeDefinition node = checkParameters.getNodeDefinition().getProcessDefinition().findActivity(splitExecution.getFdActivityId());
            if (node == null) {
                return false;
            }
            if(node instanceof SplitNode){
                SplitNode splitNode = (SplitNode)node;
                String startBranchHandlerId = splitNode.getStartBranchHandlerId();
                if(StringUtil.isNotNull(startBranchHandlerId)){
                    ProcessServiceManager manager = (ProcessServiceManager) SpringBeanUtil.getBean("lbpmProcessServiceManager");
                    IBaseDao baseDao=(IBaseDao)SpringBeanUtil.getBean("KmssBaseDao");
                    ILbpmOrgAttributeParseService orgParseService = manager.getOrgAttributeParseService();
                    LbpmProcess process = checkParameters.getProcess();
                    try{
                        // The process's business model is loaded by id and class name so the
                        // handler attribute can be resolved against its data.
                        IBaseModel baseModel = baseDao.findByPrimaryKey(process.getFdModelId(),process.getFdModelName(),false);
                        OrgAttributeInfo attributeInfo = new OrgAttributeInfo(splitNode.getStartBranchHandlerSelectType(),startBranchHandlerId,baseModel,process.getFdIdentity());
                        attributeInfo.setNodeId(splitNode.getId());
                        List<SysOrgElement> elements = orgParseService.parseOrgAttributeInfo(attributeInfo);
                        List orgIds = UserUtil.getKMSSUser().getUserAuthInfo().getAuthOrgIds();

                        // An empty list on either side denies. Otherwise the user passes when any
                        // resolved element's id is among their authorised org ids.
                        if(ArrayUtil.isEmpty(orgIds) || ArrayUtil.isEmpty(elements)){
                            return false;
                        }else if(elements.stream().anyMatch(element->orgIds.contains(element.getFdId()))){
                            return true;
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                        return false;
                    }
                }
            }
        }
        // Also reached when elements were resolved but none matched the user's org ids.
        return false;
    }

    /**
     * 是否还有可再次激活的分支
     */
    private boolean canStart(OperationCheckerParameters checkParameters) {
        Execution splitExecution = getConcurrentExecution(checkParameters.getExecution());
        if (splitExecution != null) {
            NodeDefinition node = checkParameters.getNodeDefinition().getProcessDefinition().findActivity(splitExecution.getFdActivityId());
            if (node == null) {
                return false;
            }
            List<String> branchNodeIds = new ArrayList<String>();
            List<String> executionNames = new ArrayList<String>();

            // Collects the names of the executions whose parent is the concurrent execution, i.e.
            // the branches already running.
            executionNames = checkParameters.getProcess().getFdExecutions().stream().
                    filter(e-> e.getFdParent() != null && e.getFdParent().getFdId().equals(splitExecution.getFdId())).
                    map(LbpmExecution::getFdName).collect(Collectors.toList());
            for (LineTransition lineTransition : node.getOutgoingTransitions()) {
                // A line counts as started when a child execution carries its getLineName value,
                // e.g. "L2.Approve" or "N5.Review"; every other line counts as startable.
                if (executionNames.contains(getLineName(lineTransition))) {
                    continue;
                }
                branchNodeIds.add(lineTransition.getEndNodeId());
            }

            if (!branchNodeIds.isEmpty()) {
                return true;
            }
            return false;
        }
        return false;
    }

    /**
     * With no parent, the current execution itself becomes the concurrent root. Otherwise the
     * scope found from the parent's activity decides: if its split node is this node, current
     * becomes concurrent; if not, the parent receives the branches.
     */
    private ExecutionWraper getConcurrent(ExecutionWraper current, SplitNode currentNode) {
        ExecutionWraper concurrent = current;
        ExecutionWraper parent = current.getFdParent();
        if (parent == null) {
            concurrent.setFdState("concurrent");
        } else {
            // 寻找之前加入的分支节点配对的并发汇聚点节点
            ConcurrentScope scope = concurrentFinder.getConcurrentScope(
                    (NodeDefinition) parent.getRelatedActivity(), currentNode,
                    new UselessFinder());
            // No closed scope means the split has no matching join, so the operation aborts with
            // ConcurrentNotClosedException.
            if (scope == null) {
                throw new ConcurrentNotClosedException("没有找到完整的包含并发开始节点（名：" + currentNode.getName()
                        + ",ID:" + currentNode.getId() + ")的并发闭合范围");
            }
            if (currentNode.equals(scope.getSplitNode())) {
                concurrent.setFdState("concurrent");
            } else {
                concurrent = parent;
            }
        }
        return concurrent;
    }

    private NodeDefinition getSplitNode(TaskExecutionContext context) {
        Execution execution = getConcurrentExecution(context.getExecution());
        if (execution != null) {
            return context.getProcessDefinition().findActivity(execution.getFdActivityId());
        }
        return null;
    }

    /**
     * Checks the given execution first, then each ancestor, and returns null once the root is
     * passed without a "concurrent" state.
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

    private void addLog(TaskExecutionContext context, List<LineTransition> lines) {
        // A message template with resource keys after "%%"; the info part names the selected lines
        // for the audit note.
        String actName = "{0}-{1}"
                + "%%sys-lbpm-engine:lbpmProcess.processor.identity.system;"
                + "sys-lbpm-engine:lbpmOperations.fdOperType.system.branchsplit";
        String actInfo = "lbpmOperations.fdOperType.system.branchsplitInfo%%"
                + getActionInfo(lines);
        AuditNoteContext cxt = new AuditNoteContext(context, actName, actInfo);
        context.getServiceManager().getLbpmAuditNoteAccessService()
                .add(cxt);
    }

    /**
     * The plain form quotes each line name, e.g. "\"L1.A\", \"N5.B\"", and substring(2) strips the
     * leading ", ". An empty list throws StringIndexOutOfBoundsException here.
     */
    private String getActionInfo(List<LineTransition> lines) {
        if (NodeInstanceUtils.isLangSuportEnabled()) {
            return getActionInfo4Lang(lines);
        }
        StringBuffer buff = new StringBuffer();
        for (LineTransition line : lines) {
            buff.append(", \"").append(getLineName(line)).append("\"");
        }
        return buff.toString().substring(2);
    }

    /**
     * Builds JSON with type "node", a "value" map from id to language texts and a "defMap" from id
     * to default name. Named lines are keyed by line id, unnamed ones by destination node id using
     * its "nodeName" langs. accumulate turns a repeated key into an array.
     */
    private String getActionInfo4Lang(List<LineTransition> lines) {
        JSONObject json = new JSONObject();
        json.accumulate("type", "node");
        JSONObject jo = new JSONObject();
        JSONObject def = new JSONObject();
        for (LineTransition line : lines) {
            if (StringUtil.isNotNull(line.getName())) {
                jo.accumulate(line.getId(), line.getLangs());
                def.accumulate(line.getId(), line.getName());
            } else {
                NodeDefinition toNode = line.getDestination();
                if (StringUtil.isNotNull(toNode.getLangs())) {
                    JSONObject langs = JSONObject.fromObject(toNode.getLangs());
                    jo.accumulate(toNode.getId(), langs.get("nodeName"));
                } else {
                    jo.accumulate(toNode.getId(), "");
                }
                def.accumulate(toNode.getId(), toNode.getName());
            }
        }
        json.accumulate("value", jo);
        json.accumulate("showId", "1");
        json.accumulate("defMap", def);
        return json.toString();
    }

    @Override
    protected String getActionNameForOpinion(TaskExecutionContext context,
                                             OperationParameters parameter) {
        // A fixed opinion action name built from a template and two resource keys.
        return "{0}-{1}"
                + "%%sys-lbpmservice:lbpmProcess.handlerType.branchadmin;"
                + "sys-lbpmservice-node-joinnode:lbpmOperations.fdOperType.processor.joinnode.restartconbranch";
    }

    @Override
    protected String getActionInfoForOpinion(TaskExecutionContext context,
                                             OperationParameters parameter) {
        // Returns the language JSON when multi-language support is on, else the operation name,
        // else the fallback resource key.
        if (NodeInstanceUtils.isLangSuportEnabled()) {
            return getActionInfoForOpinion4Lang(context, parameter);
        }
        String operationName = getOperationName(parameter);
        if (StringUtil.isNotNull(operationName)) {
            return operationName;
        }
        return "sys-lbpmservice-node-joinnode:lbpmOperations.fdOperType.processor.joinnode.restartconbranch";
    }

    protected String getActionInfoForOpinion4Lang(TaskExecutionContext context,
            OperationParameters parameter) {
        // JSON of type "opr" holding the operation type and its default name. It is returned only
        // when the name is non-empty; otherwise the fallback key is returned.
        JSONObject opr = new JSONObject();
        opr.accumulate("type", "opr");
        opr.accumulate("value", parameter.getOperationType());
        String operationName = getOperationName(parameter);
        opr.accumulate("def", operationName);
        if (StringUtil.isNotNull(operationName)) {
            return opr.toString();
        }
        return "sys-lbpmservice-node-joinnode:lbpmOperations.fdOperType.processor.joinnode.restartconbranch";
    }

    /**
     * Produces "<line id>.<line name>" or, for unnamed lines, "<node id>.<node name>".
     * SplitOperation names new tasks with it and canStart matches running branches against it, so
     * both must use the same format.
     */
    private String getLineName(LineTransition line) {
        String name = line.getName();
        if (StringUtil.isNotNull(name)) {
            return line.getId() + "." + name;
        }
        NodeDefinition toNode = line.getDestination();
        return toNode.getId() + "." + toNode.getName();
    }

    /**
     * Atomic operation run on the chosen concurrent execution, turning each selected line into a
     * concurrent task.
     */
    private class SplitOperation implements AtomicOperation {

        private ExecutionWraper concurrent;
        private List<LineTransition> lines;

        public SplitOperation(ExecutionWraper concurrent,
                List<LineTransition> lines) {
            this.concurrent = concurrent;
            this.lines = lines;
        }

        @Override
        public void propagate(ExecutionWraper execution) {
            // 清空并发执行的当前节点，再为每条分支创建并发任务
            concurrent.setActivity(null);
            for (LineTransition line : lines) {
                concurrent.performAtomicOperation(new MoveToConcurrentTask(
                        getLineName(line), line.getDestination()));
            }
        }

        @Override
        public boolean allowRepeat() {
            // Returns true so the engine may run this operation again on the same execution.
            return true;
        }

    }

    /**
     * Passed to the concurrent scope search and always reports no execution, so the scope depends
     * only on the process definition.
     */
    private class UselessFinder implements ExecutionFinder {

        @Override
        public Execution findExecutionOnNode(Activity check) {
            return null;
        }
    }

    public void setConcurrentFinder(ConcurrentFinder concurrentFinder) {
        this.concurrentFinder = concurrentFinder;
    }
}
