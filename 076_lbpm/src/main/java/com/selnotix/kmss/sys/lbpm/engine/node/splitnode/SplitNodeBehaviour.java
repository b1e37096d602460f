/*
 * Runs a split node automatically. It picks a strategy by the node's split type, lets that
 * strategy choose the outgoing lines, and stores the branch count as a process parameter. It then
 * writes an audit note naming the branches, may notify the start-branch handlers, and ends the
 * task with an operation that spawns one concurrent child per line. Strategies are gathered once
 * from the Spring context, and the concurrent finder must be injected before execute runs, because
 * choosing the parent of the new branches depends on it.
 */
package com.selnotix.kmss.sys.lbpm.engine.node.splitnode;

import com.selnotix.kmss.sys.lbpm.engine.builder.LineTransition;
import com.selnotix.kmss.sys.lbpm.engine.builder.NodeDefinition;
import com.selnotix.kmss.sys.lbpm.engine.exception.ConcurrentNotClosedException;
import com.selnotix.kmss.sys.lbpm.engine.integrate.auditnote.AuditNoteContext;
import com.selnotix.kmss.sys.lbpm.engine.integrate.notify.NotifyContext;
import com.selnotix.kmss.sys.lbpm.engine.integrate.org.OrgAttributeInfo;
import com.selnotix.kmss.sys.lbpm.engine.manager.task.TaskExecutionContext;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmProcess;
import com.selnotix.kmss.sys.lbpm.engine.service.ConcurrentFinder;
import com.selnotix.kmss.sys.lbpm.engine.service.ConcurrentScope;
import com.selnotix.kmss.sys.lbpm.engine.service.ExecutionFinder;
import com.selnotix.kmss.sys.lbpm.engine.task.AbstractAutoNodeBehaviour;
import com.selnotix.kmss.sys.lbpm.engine.task.NodeInstanceUtils;
import com.selnotix.kmss.sys.lbpm.pvm.WorkflowRuntimeException;
import com.selnotix.kmss.sys.lbpm.pvm.builder.Activity;
import com.selnotix.kmss.sys.lbpm.pvm.event.EndedTaskEvent;
import com.selnotix.kmss.sys.lbpm.pvm.execution.Execution;
import com.selnotix.kmss.sys.lbpm.pvm.execution.ExecutionWraper;
import com.selnotix.kmss.sys.lbpm.pvm.operation.AtomicOperation;
import com.selnotix.kmss.sys.lbpm.pvm.operation.MoveToConcurrentTask;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import net.sf.json.JSONObject;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

public class SplitNodeBehaviour extends AbstractAutoNodeBehaviour implements ApplicationContextAware {

	/**
	 * Filled in setApplicationContext and scanned in insertion order, so the first strategy that
	 * supports a kind wins.
	 */
	private List<SplitStrategy> strategies = new ArrayList<SplitStrategy>();
	private ConcurrentFinder concurrentFinder;

	@Override
	public void execute(TaskExecutionContext context) throws Exception {
		SplitNode node = (SplitNode) context.getNodeDefinition();
		SplitStrategy strategy = getStrategy(node.getSplitType());
		List<LineTransition> lines = strategy.evaluate(context);
		// A null or empty selection aborts the split before anything is recorded, notified or
		// fired.
		if (lines == null || lines.size() == 0)
			throw new WorkflowRuntimeException("无后续有效的分支路由");
		// The key is the node id plus a fixed suffix; e.g. node N5 with three chosen lines stores
		// "3" under "N5#startedBranchSize".
		String key = node.getId() + "#" + "startedBranchSize";
		context.getProcessParameters().setInstanceParamValue(
				context.getProcessInstance(), key, String.valueOf(lines.size()));
		addLog(context, lines);
		//==== 增加分支开始节点多选处理人通知 start===
		sendNotify(context);
		//==== 增加分支开始节点多选处理人通知 end===
		ExecutionWraper current = (ExecutionWraper) context.getExecution();
		// The event carries the chosen lines, and SplitOperation then runs with the execution
		// picked by getConcurrent as the owner of the new branches.
		current.fire(new EndedTaskEvent(lines), current.getTask(), new SplitOperation(getConcurrent(current, node), lines));
	}


	private void sendNotify(TaskExecutionContext context) {
        SplitNode node = (SplitNode) context.getNodeDefinition();
        LbpmProcess lbpmProcess = context.getProcessInstance();
        String startBranchHandlerId = node.getStartBranchHandlerId();
        if(StringUtil.isNotNull(startBranchHandlerId)) {
            List<SysOrgElement> notifyTargets = new ArrayList();
            OrgAttributeInfo attributeInfo = new OrgAttributeInfo(node.getStartBranchHandlerSelectType(),
                    startBranchHandlerId, context.getMainModel(), context.getProcessInstance().getFdIdentity());
            attributeInfo.setNodeId(node.getId());
            // If resolution throws, the stack trace is printed and the notice is still sent, with
            // an empty target list.
            try {
                    notifyTargets.addAll(context.getServiceManager().getOrgAttributeParseService().parseOrgAttributeInfo(attributeInfo));
            } catch (Exception e) {
                e.printStackTrace();
            }
            String msgKey = "sys-lbpm-engine-node-splitnode:FlowChartObject.Lang.Node.startBranchHandlerNotify";
            // A creator without a parent element gets the ".noDept" message key, which matches the
            // docCreatorDept text being left out below.
            if(lbpmProcess.getFdCreator().getFdParent() == null) {
                msgKey += ".noDept";
            }
            NotifyContext notifyContext = new NotifyContext(context.getMainModel(),
                    notifyTargets, msgKey, "todo",
                    2, context.getTask(), context.getNotifyLevel());
            String fdName = UserUtil.getUser().getFdName();
            if(StringUtil.isNull(fdName)) {
                fdName = "";
            }
            notifyContext.putReplaceText("docCreator", lbpmProcess.getFdCreator().getFdName());
            if(lbpmProcess.getFdCreator().getFdParent() != null) {
                notifyContext.putReplaceText("docCreatorDept", lbpmProcess.getFdCreator().getFdParent().getFdName());
            }
            context.getServiceManager().getNotifyService().send(notifyContext);
        }
    }


    /**
     * Decides which execution owns the new branches and marks that execution concurrent when it is
     * the current one; the result is either current or its parent.
     */
    private ExecutionWraper getConcurrent(ExecutionWraper current,SplitNode currentNode) {
		ExecutionWraper concurrent = current;
		ExecutionWraper parent = current.getFdParent();
		if (parent == null) { // 根转接点分支不配置并发流程的也设置为并发节点
			concurrent.setFdState("concurrent");
		} else {
			NodeDefinition parentNode = (NodeDefinition) parent.getRelatedActivity();
			if (!concurrentFinder.isSplitNode(parentNode)) {  // 如果父流程的节点不是分支的起点就将子流程状态设置为并发节点
				concurrent.setFdState("concurrent");
				return concurrent;
			}
	        // 不是并发配置的也判断其关联的并发节点，如果和并发配置的并发节点一致，同样将状态设置为并发节点
			ConcurrentScope scope = concurrentFinder.getConcurrentScope(parentNode, currentNode, new UselessFinder());
			// 如果找不到对应的并发关闭节点配置，需要抛出异常提醒，避免错误运行
			if (scope == null) {
				throw new ConcurrentNotClosedException("没有找到完整的包含并发开始节点（名："+currentNode.getName()+",ID:"+currentNode.getId()+"）的并发闭合范围");
			}
			if (currentNode.equals(scope.getSplitNode())) { // 当前节点和父节点关联的并发开始节点相同时候，才将状态设置并发节点
				concurrent.setFdState("concurrent");
			} else {
				// When the scope belongs to a different split node, the branches are attached to
				// the parent execution and its state is left unchanged.
				concurrent = parent;
			}
		}
		return concurrent;
	}

	/**
	 * A linear search over the strategies; an unknown or null kind throws with the kind in the
	 * message.
	 */
	private SplitStrategy getStrategy(String kind) {
		for (SplitStrategy strategy : strategies) {
			if (strategy.supports(kind))
				return strategy;
		}
		throw new WorkflowRuntimeException("没找到指定类型(" + kind + ")的分支策略");
	}

	/**
	 * The action name joins two message keys after placeholders, and the info holds the branch
	 * names built by getActionInfo.
	 */
	private void addLog(TaskExecutionContext context, List<LineTransition> lines) {
		String actName = "{0}-{1}%%sys-lbpm-engine:lbpmProcess.processor.identity.system;"
				+ "sys-lbpm-engine:lbpmOperations.fdOperType.system.branchsplit";
		String actInfo = "lbpmOperations.fdOperType.system.branchsplitInfo%%" + getActionInfo(lines);
		AuditNoteContext cxt = new AuditNoteContext(context, actName, actInfo);
		context.getServiceManager().getLbpmAuditNoteAccessService().add(cxt);
	}

	/**
	 * With language support on, the names come back as JSON; otherwise they are quoted and joined
	 * by ", ", e.g. "\"L1.Approve\", \"N3.Review\"". substring(2) drops the leading separator and
	 * depends on the list being non-empty, which execute guarantees.
	 */
	private String getActionInfo(List<LineTransition> lines) {
		if(NodeInstanceUtils.isLangSuportEnabled()) {
		    return getActionInfo4Lang(lines);
		}
		StringBuffer buff = new StringBuffer();
		for (LineTransition line : lines) {
			buff.append(", \"").append(getLineName(line)).append("\"");
		}
		return buff.toString().substring(2);
	}

	/**
	 * Uses the line's own id and name when the line has a name, e.g. "L1.Approve"; an unnamed line
	 * falls back to its destination, e.g. "N3.Review".
	 */
	private String getLineName(LineTransition line) {
		String name = line.getName();
		if (StringUtil.isNotNull(name))
			return line.getId() + "." + name;
		NodeDefinition toNode = line.getDestination();
		return toNode.getId() + "." + toNode.getName();
	}

	/**
	 * Builds {type, value, showId, defMap}, where value maps each id to its language data and
	 * defMap maps it to its plain name. A named line is keyed by its line id, and an unnamed one
	 * by its destination node id.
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
                continue;
            }
            NodeDefinition toNode = line.getDestination();
            // Only the "nodeName" entry of the node's language JSON is kept; when the node has no
            // language data, an empty string is stored.
            if(StringUtil.isNotNull(toNode.getLangs())) {
                JSONObject langs = JSONObject.fromObject(toNode.getLangs());
                jo.accumulate(toNode.getId(), langs.get("nodeName"));
            } else {
                jo.accumulate(toNode.getId(), "");
            }
            // accumulate turns a repeated key into an array, so two unnamed lines to the same node
            // share one entry.
            def.accumulate(toNode.getId(), toNode.getName());
        }
        json.accumulate("value", jo);
        json.accumulate("showId", "1");
        json.accumulate("defMap", def);
        return json.toString();
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
    @Override
	public void setApplicationContext(ApplicationContext cxt) throws BeansException {
		// Beans of type SplitStrategy are added first, so a bean that supports "all", "condition"
		// or "custom" takes precedence over the built-ins appended after it.
		Collection ploies = cxt.getBeansOfType(SplitStrategy.class).values();
		Iterator it = ploies.iterator();
		while (it.hasNext()) {
			strategies.add((SplitStrategy) it.next());
		}
		strategies.add(new AndSplitStrategy());
		strategies.add(new DecisionConditionStrategy());
		strategies.add(new CustomStartupStrategy());
	}

	public void setConcurrentFinder(ConcurrentFinder concurrentFinder) {
		this.concurrentFinder = concurrentFinder;
	}

	/**
	 * The finder passed to getConcurrentScope, which never finds an execution on any activity.
	 */
	private class UselessFinder implements ExecutionFinder {
		@Override
        public Execution findExecutionOnNode(Activity check) {
			return null;
		}
	}

	/**
	 * Runs after the task-ended event and holds the chosen owner execution and the chosen lines.
	 */
	private class SplitOperation implements AtomicOperation {

		private ExecutionWraper concurrent;
		private List<LineTransition> lines;

		public SplitOperation(ExecutionWraper concurrent, List<LineTransition> lines) {
			this.concurrent = concurrent;
			this.lines = lines;
		}

		@Override
        public void propagate(ExecutionWraper execution) {
			concurrent.setActivity(null); //老父结束等待
			// Each child starts at its line's destination and is named by getLineName, after the
			// owner's activity has been cleared.
			for (LineTransition line : lines) {
				concurrent.performAtomicOperation(new MoveToConcurrentTask(getLineName(line), line.getDestination())); //新建路由
			}
		}

		@Override
		public boolean allowRepeat() {
			// The operation reports that it may be repeated.
			return true;
		}

	}


}
