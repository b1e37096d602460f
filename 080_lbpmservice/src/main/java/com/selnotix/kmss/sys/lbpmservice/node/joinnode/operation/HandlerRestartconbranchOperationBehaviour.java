/*
 * Reopens chosen outgoing branches of a split node from the manual handling of its join node.
 * execute matches the semicolon-separated node ids in "restartConbranchs" against the split node's
 * outgoing lines and adds their count to a "startedBranchSize" process parameter. It then writes
 * an audit note, fires an EndedTaskEvent whose SplitOperation moves a concurrent execution down
 * each chosen line, and merges the target ids into the split node's history record.
 * checkOperationInfo reads the same counter to hide the operation once every outgoing line has
 * been started.
 */
package com.selnotix.kmss.sys.lbpmservice.node.joinnode.operation;

import com.selnotix.kmss.sys.lbpm.engine.builder.LineTransition;
import com.selnotix.kmss.sys.lbpm.engine.builder.NodeDefinition;
import com.selnotix.kmss.sys.lbpm.engine.exception.ConcurrentNotClosedException;
import com.selnotix.kmss.sys.lbpm.engine.exception.OperationCheckFailureExcepiton;
import com.selnotix.kmss.sys.lbpm.engine.integrate.auditnote.AuditNoteContext;
import com.selnotix.kmss.sys.lbpm.engine.manager.operation.ExecuteResult;
import com.selnotix.kmss.sys.lbpm.engine.manager.operation.OperationCheckerParameters;
import com.selnotix.kmss.sys.lbpm.engine.manager.operation.OperationParameters;
import com.selnotix.kmss.sys.lbpm.engine.manager.task.TaskExecutionContext;
import com.selnotix.kmss.sys.lbpm.engine.node.joinnode.JoinNode;
import com.selnotix.kmss.sys.lbpm.engine.node.splitnode.SplitNode;
import com.selnotix.kmss.sys.lbpm.engine.operation.AbstractManualOperationBehaviour;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmHistoryNode;
import com.selnotix.kmss.sys.lbpm.engine.service.ConcurrentFinder;
import com.selnotix.kmss.sys.lbpm.engine.service.ConcurrentScope;
import com.selnotix.kmss.sys.lbpm.engine.service.ExecutionFinder;
import com.selnotix.kmss.sys.lbpm.engine.service.NodeDefinitionInfo;
import com.selnotix.kmss.sys.lbpm.engine.support.def.InternalProcessDefinitionService;
import com.selnotix.kmss.sys.lbpm.engine.task.NodeInstanceUtils;
import com.selnotix.kmss.sys.lbpm.pvm.builder.Activity;
import com.selnotix.kmss.sys.lbpm.pvm.event.EndedTaskEvent;
import com.selnotix.kmss.sys.lbpm.pvm.execution.Execution;
import com.selnotix.kmss.sys.lbpm.pvm.execution.ExecutionWraper;
import com.selnotix.kmss.sys.lbpm.pvm.operation.AtomicOperation;
import com.selnotix.kmss.sys.lbpm.pvm.operation.MoveToConcurrentTask;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import net.sf.json.JSONObject;

import org.springframework.util.StringUtils;

/**
 * 汇聚节点人工处理:重新开启并发分支
 */
public class HandlerRestartconbranchOperationBehaviour extends AbstractManualOperationBehaviour {

	/**
	 * Used by getConcurrent only when the split execution has a parent; it must be injected
	 * through its setter before such a call.
	 */
	private ConcurrentFinder concurrentFinder;

	/**
	 * Used only by checkOperationInfo to load the split node definition for the current process
	 * instance.
	 */
	private InternalProcessDefinitionService processDefinitionService;

	@Override
	public void checkData(OperationCheckerParameters checkParam, OperationParameters operParam)
			throws OperationCheckFailureExcepiton {

	}

	/**
	 * Every call of execute ends by returning this fixed completed result.
	 */
	@Override
	protected ExecuteResult getExecuteResult(TaskExecutionContext context, OperationParameters parameters) {
		return ExecuteResult.COMPLETEDESULT;
	}

	@Override
    public ExecuteResult execute(TaskExecutionContext context, OperationParameters parameters) throws Exception {
		// Holds target node ids such as "N3;N5", matched against each outgoing line's end node id.
		String targetBranch = getParamStringValue(parameters.getParameterJson(), "restartConbranchs");
		String[] targetBranchAry = targetBranch.split(";");
		// Walks up from the current execution to the first one in state "concurrent" and casts its
		// node definition to SplitNode.
		SplitNode node = (SplitNode) getSplitNode(context);
		List<LineTransition> lines = new ArrayList<>();
		// The nested loop keeps lines in the split node's order; ids matching no line are ignored,
		// and an id repeated in the parameter adds its line once per repeat.
		for (LineTransition line : node.getOutgoingTransitions()) {
			for (String nodeId : targetBranchAry) {
				if (nodeId.equals(line.getEndNodeId())) {
					lines.add(line);
				}
			}
		}
		// Counter key per split node, for example "N2#startedBranchSize"; checkOperationInfo
		// builds the same key from the grandparent execution's activity id.
		String key = node.getId() + "#" + "startedBranchSize";
        String currentLines = context.getProcessParameters().getInstanceParamValue(context.getProcessInstance(), key);
        // An absent value counts as 0, so a stored "1" with two matched lines becomes "3".
        context.getProcessParameters().setInstanceParamValue(context.getProcessInstance(), key,
        		Integer.valueOf(StringUtil.isNotNull(currentLines) ? currentLines : "0") + lines.size() + "");
        addLog(context, lines);
		// The grandparent of the current execution is taken as the split node's execution that
		// fires the event.
		ExecutionWraper splitWraper = (ExecutionWraper) context.getExecution().getFdParent().getFdParent();

        NodeDefinition splitNodeDefinition = context.getProcessDefinition().findActivity(splitWraper.getFdActivityId());
        // Records the split definition id in a temporary parameter keyed by the split execution id
        // plus "_concurrent_branch".
        context.getExecuteParameters().putTempParameters(splitWraper.getFdId()+ "_concurrent_branch", splitNodeDefinition.getId());

        // getConcurrent picks the execution that spawns the branches and may mark it "concurrent"
        // before the operation runs.
        splitWraper.fire(new EndedTaskEvent(lines), splitWraper.getTask(), new SplitOperation(getConcurrent(splitWraper, node), lines));

		Map<String, Object> params = new HashMap<>();
		params.put("processId",context.getProcessInstance().getFdId() );
		params.put("factNodeId", node.getId());
		// Looks up the history entry of the split node in this process; when none exists the
		// target ids are not recorded.
		LbpmHistoryNode historyNode = (LbpmHistoryNode) context.getAccessManager().findFirst("LbpmHistoryNode.findByProcessIdAndFactNodeId", params);
		if(historyNode != null){
			// Appends new end node ids without duplicates, so "N3;N4" plus N5 and N3 becomes
			// "N3;N4;N5".
			List<String> asList = ArrayUtil.convertArrayToList(StringUtils.tokenizeToStringArray(historyNode.getFdTargetId(), ";"));
			lines.stream().map(LineTransition::getEndNodeId).forEach(lineNodeId->{
				if (!asList.contains(lineNodeId)){
					asList.add(lineNodeId);
				}
			});
			historyNode.setFdTargetId(asList.stream().collect(Collectors.joining(";")));
			context.getAccessManager().update(historyNode);
		}
        return getExecuteResult(context, parameters);
    }


	/**
	 * Atomic operation run by fire that starts one concurrent move per chosen line.
	 */
	private class SplitOperation implements AtomicOperation {
        private ExecutionWraper concurrent;
        private List<LineTransition> lines;

        public SplitOperation(ExecutionWraper concurrent, List<LineTransition> lines){
            this.concurrent = concurrent;
            this.lines = lines;
        }
        @Override
        public void propagate(ExecutionWraper execution){
            // 解除join节点的关联
            this.concurrent.setActivity(null);

            // Each move is named by getLineName and heads to the line's destination node.
            for (LineTransition line : this.lines) {
               concurrent.performAtomicOperation(new MoveToConcurrentTask(
                       getLineName(line), line.getDestination()));
            }
        }

        @Override
        public boolean allowRepeat(){
            // Returning true lets this operation run again on the same execution.
            return true;
        }
    }


    /**
     * 当已开启的分支数等于并发节点的分支总数时，不允许此操作
     */
    @Override
    protected boolean checkOperationInfo(OperationCheckerParameters checkParam) {
		Execution splitExecution = checkParam.getExecution().getFdParent().getFdParent();
    	String key = splitExecution.getFdActivityId() + "#" + "startedBranchSize";
        String s = checkParam
                .getProcessParameters().getInstanceParamValue(
                        checkParam.getProcess(), key);
        // With no stored counter the size stays 0, so the count check below cannot block the
        // operation unless the split node has no outgoing lines.
        int size = 0;
        if (StringUtil.isNotNull(s)) {
            size = Integer.parseInt(s);
        }
        // 获取汇集节点（根据当前人工节点）
        JoinNode joinNode = (JoinNode) checkParam.getNodeDefinition();
		// The join node's related node id is used as the id of its split node.
		String splitNodeId = joinNode.getRelatedNodeIds();
        NodeDefinitionInfo definitionInfo = processDefinitionService.getDefinitionByInstanceId(checkParam.getProcess().getFdId())
                .getNodeInfo(splitNodeId);

		// 如果当前已执行分支数=需要分支数，则不在执行，直接跳过
        if (size == definitionInfo.getDefinition().getOutgoingTransitions().size()) {
            return false;
        }

        return super.checkOperationInfo(checkParam);
    }

    /**
     * Chooses the execution that will own the new branches: the current one when it is top level
     * or when the found concurrent scope starts at this split node, otherwise its parent.
     */
    private ExecutionWraper getConcurrent(ExecutionWraper current, SplitNode currentNode){
        ExecutionWraper concurrent = current, parent = current.getFdParent();
        if (parent == null) { // 顶层，当宗作为环境
            concurrent.setFdState("concurrent");
        } else{
            // The finder never reports an execution, so the scope is resolved from the process
            // definition alone.
            ConcurrentScope scope = this.concurrentFinder.getConcurrentScope((NodeDefinition) parent.getRelatedActivity(), currentNode, new UselessFinder());
            if(scope == null) {
                throw new ConcurrentNotClosedException("没有找到完整的包含并发开始节点（名："+currentNode.getName()+",ID:"+currentNode.getId()+")的并发闭合范围");
            }
            if (currentNode.equals(scope.getSplitNode())) {
                concurrent.setFdState("concurrent");
            } else
                concurrent = parent;
        }
        return concurrent;
    }

    /**
     * Execution finder that returns null for every activity.
     */
    private class UselessFinder implements ExecutionFinder{

        @Override
        public Execution findExecutionOnNode(Activity check) {
            return null; //总是为空，表示不要对任何并发过程分析
        }
    }

    public void setConcurrentFinder(ConcurrentFinder concurrentFinder) {
        this.concurrentFinder = concurrentFinder;
    }




    /**
     * Returns null when no ancestor execution is in state "concurrent"; execute casts and uses the
     * result without a null check.
     */
    private NodeDefinition getSplitNode(TaskExecutionContext context) {
        Execution execution = getConcurrentExecution(context.getExecution());
        if (execution != null) {
            return context.getProcessDefinition().findActivity(execution.getFdActivityId());
        }
        return null;
    }
    /**
     * Starts at the given execution itself, so it is returned when it is already concurrent.
     */
    private Execution getConcurrentExecution(Execution current) {
		Execution execution = current;
		while (execution != null) {
			if ("concurrent".equals(execution.getFdState())) {
				return execution;
			} else {
				execution = execution.getFdParent();
			}
		}
		return null;
	}


    private void addLog(TaskExecutionContext context, List<LineTransition> lines) {
    	// Message keys for the audit note's action name, with {0} and {1} placeholders filled by
    	// the audit note layer.
    	String actName = "{0}-{1}%%sys-lbpm-engine:lbpmProcess.processor.identity.system;"
    			+ "sys-lbpm-engine:lbpmOperations.fdOperType.system.branchsplit";

    	// The action info appends the chosen branch names, plain or as JSON, after the message
    	// key.
    	String actInfo = "lbpmOperations.fdOperType.system.branchsplitInfo%%" + getActionInfo(lines);

    	AuditNoteContext cxt = new AuditNoteContext(context, actName, actInfo);

    	context.getServiceManager().getLbpmAuditNoteAccessService().add(cxt);
	}

    private String getActionInfo(List<LineTransition> lines) {
		// When multilingual support is on, branch names are written as JSON instead of a quoted
		// list.
		if (NodeInstanceUtils.isLangSuportEnabled()) {
			return getActionInfo4Lang(lines);
		}
    	StringBuffer buff = new StringBuffer();
    	for (LineTransition line : lines) {
    		buff.append(", \"").append(getLineName(line)).append("\"");
		}
    	// substring(2) drops the leading ", ", so lines L1 "Approve" and an unnamed line to N4
    	// "Review" give "L1.Approve", "N4.Review" in quotes.
    	return buff.length() > 0 ? buff.toString().substring(2) : "";
	}

    private String getActionInfo4Lang(List<LineTransition> lines) {
		JSONObject json = new JSONObject();
		json.accumulate("type", "node");
		JSONObject jo = new JSONObject();
		JSONObject def = new JSONObject();
		// Named lines are keyed by line id with their langs; unnamed lines are keyed by
		// destination node id with its "nodeName" translation or an empty string.
		for (LineTransition line : lines) {
			if (StringUtil.isNotNull(line.getName())) { // 连线有名字时，用连线的
				jo.accumulate(line.getId(), line.getLangs());
				def.accumulate(line.getId(), line.getName());
			} else {
				// 连线无名字时用目标节点的
				NodeDefinition toNode = line.getDestination();
				if (StringUtil.isNotNull(toNode.getLangs())) {
					JSONObject langs = JSONObject.fromObject(toNode.getLangs());
					// accumulate on a key already present turns its value into an array instead of
					// replacing it.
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
	protected String getActionNameForOpinion(TaskExecutionContext context, OperationParameters parameters) {
		 // Message keys for the opinion's action name, filled through the {0} and {1}
		 // placeholders.
		 return "{0}-{1}%%sys-lbpmservice:lbpmProcess.processor.identity.process;"
					+ "sys-lbpmservice-node-joinnode:lbpmOperations.fdOperType.processor.joinnode.restartconbranch";
	}

    @Override
	protected String getActionInfoForOpinion(TaskExecutionContext context, OperationParameters parameters) {
    	if (NodeInstanceUtils.isLangSuportEnabled()) {
			return getActionInfoForOpinion4Lang(context, parameters);
		}

		// A configured operation name takes precedence over the default message key.
		String operationName = getOperationName(parameters);
		if(StringUtil.isNotNull(operationName)){
			return operationName;
		}

		return "sys-lbpmservice-node-joinnode:lbpmOperations.fdOperType.processor.joinnode.restartconbranch";
	}

    /**
     * Builds an "opr" JSON with the operation type and configured name, and falls back to the
     * default message key when no name is set.
     */
    protected String getActionInfoForOpinion4Lang(TaskExecutionContext context, OperationParameters parameters) {
		JSONObject opr = new JSONObject();
		opr.accumulate("type", "opr");
		opr.accumulate("value", parameters.getOperationType());
		String operationName = getOperationName(parameters);
		opr.accumulate("def", operationName);
		if(StringUtil.isNotNull(operationName)){
			return opr.toString();
		}
		return "sys-lbpmservice-node-joinnode:lbpmOperations.fdOperType.processor.joinnode.restartconbranch";
	}

	/**
	 * Prefers "lineId.lineName" and falls back to "nodeId.nodeName" of the destination when the
	 * line has no name.
	 */
	private String getLineName(LineTransition line) {
		String name = line.getName();
		if (StringUtil.isNotNull(name)) {
			return line.getId() + "." + name;
		} else {
			// 连线无名字时用目标节点的
			NodeDefinition toNode = line.getDestination();
			return toNode.getId() + "." + toNode.getName();
		}
	}

	public void setProcessDefinitionService(InternalProcessDefinitionService processDefinitionService) {
		this.processDefinitionService = processDefinitionService;
	}
}
