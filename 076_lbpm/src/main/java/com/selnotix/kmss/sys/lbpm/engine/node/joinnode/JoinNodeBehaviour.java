/*
 * Decides when concurrent branches that meet at a join node may merge, and then merges them. Both
 * execute and signalForSubTaskFinished build a DefaultJoinFinder, which finds the enclosing
 * concurrent scope and collects the branch executions that have arrived and those still due to
 * arrive. They then ask isComplete: a fired JoinStrategyEvent may settle the answer, otherwise the
 * first registered JoinStrategy supporting the node's join type decides. On completion, audit
 * notes are written, pending branches are abandoned and arrived ones ended, and the concurrent
 * execution (or a new child of it) leaves along the default transition. A custom join type instead
 * creates a workitem for a configured organization element.
 */
package com.selnotix.kmss.sys.lbpm.engine.node.joinnode;

import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.model.IDocSubjectModel;
import com.selnotix.kmss.sys.lbpm.engine.builder.LineTransition;
import com.selnotix.kmss.sys.lbpm.engine.builder.NodeDefinition;
import com.selnotix.kmss.sys.lbpm.engine.exception.ConcurrentNotClosedException;
import com.selnotix.kmss.sys.lbpm.engine.exception.ExecuteRuntimeException;
import com.selnotix.kmss.sys.lbpm.engine.integrate.auditnote.AuditNoteContext;
import com.selnotix.kmss.sys.lbpm.engine.integrate.auditnote.ILbpmAuditNoteAccessService;
import com.selnotix.kmss.sys.lbpm.engine.integrate.expecterlog.ExpecterLogContext;
import com.selnotix.kmss.sys.lbpm.engine.integrate.notify.ExceptionNotifyContext;
import com.selnotix.kmss.sys.lbpm.engine.integrate.notify.NotifyMessageKey;
import com.selnotix.kmss.sys.lbpm.engine.integrate.notify.NotifyTextHolder;
import com.selnotix.kmss.sys.lbpm.engine.manager.task.TaskExecutionContext;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmWorkitem;
import com.selnotix.kmss.sys.lbpm.engine.service.ConcurrentFinder;
import com.selnotix.kmss.sys.lbpm.engine.service.ConcurrentScope;
import com.selnotix.kmss.sys.lbpm.engine.service.ExecutionFinder;
import com.selnotix.kmss.sys.lbpm.engine.service.JoinHolder;
import com.selnotix.kmss.sys.lbpm.engine.task.AbstractAutoNodeBehaviour;
import com.selnotix.kmss.sys.lbpm.engine.task.NodeInstanceUtils;
import com.selnotix.kmss.sys.lbpm.engine.task.WorkitemUtils;
import com.selnotix.kmss.sys.lbpm.pvm.WorkflowRuntimeException;
import com.selnotix.kmss.sys.lbpm.pvm.builder.Activity;
import com.selnotix.kmss.sys.lbpm.pvm.builder.Task;
import com.selnotix.kmss.sys.lbpm.pvm.execution.Execution;
import com.selnotix.kmss.sys.lbpm.pvm.execution.ExecutionWraper;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import net.sf.json.JSONObject;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

/**
 *并发节点行为实现
 *
 */
public class JoinNodeBehaviour extends AbstractAutoNodeBehaviour implements
		ApplicationContextAware {
	/**
	 * Filled once by setApplicationContext: Spring beans first, then the four built-in strategies.
	 * Because getStrategy takes the first match, a bean wins over a built-in that supports the
	 * same kind.
	 */
	private List<JoinStrategy> strategies = new ArrayList<JoinStrategy>();
	/**
	 * Injected through setConcurrentFinder and needed before any DefaultJoinFinder is built. The
	 * finder uses it to locate the concurrent scope and to tell whether a node is a join node.
	 */
	private ConcurrentFinder concurrentFinder;

	@Override
	public void signalForSubTaskFinished(TaskExecutionContext context)
			throws Exception {
		// Repeats the merge from execute without the custom-workitem branch or the design check.
		// If the join is not complete, nothing happens.
		DefaultJoinFinder finder = new DefaultJoinFinder(context);
		if (isComplete(finder)) {
			ExecutionWraper concurrent = finder.getConcurrentExecution();
			finder.doJoinLogs();
			// A closed join ends the scope opened by the split, so the parent concurrent execution
			// itself becomes active again. Otherwise a new child execution continues inside the
			// outer scope.
			if (finder.isClosedJoin) {
				concurrent.setFdState("active");
			} else {
				concurrent = concurrent.createExecution(null);
			}
			// Runs after doJoinLogs because the logs read the same arrived and to-arrive
			// collections that this call abandons and ends.
			finder.endJoinedExecutions();
			concurrent.setTask(context.getTask());
			concurrent.takeDefaultTransition();
			concurrent.performAtomicOperation("TransitionEndTask");
		}
	}

	@Override
	public void execute(TaskExecutionContext context) throws Exception {
		// Keeps the arriving branch parked at the join; it moves on only through the concurrent
		// execution when the merge happens.
		context.waitForSignal();
		// Branch names take the form "<sourceId>.<rest>". For example, "N5.L7" yields
		// conBranchSourceId "N5", stored as {"conBranchSourceId":"N5"}. A name with no dot, or one
		// starting with a dot, leaves it null and stores nothing.
		String conBranchName = context.getExecution().getFdName();
		String conBranchSourceId = null;
		if (StringUtil.isNotNull(conBranchName)) {
			int dotIndex = conBranchName.indexOf(".");
			if (dotIndex > 0) {
				conBranchSourceId = conBranchName.substring(0, dotIndex);
				JSONObject paramJsonObj = new JSONObject();
				paramJsonObj.accumulate("conBranchSourceId", conBranchSourceId);
				context.getNodeInstance().setFdParameter(
						paramJsonObj.toString());
			}
		}
		DefaultJoinFinder finder = new DefaultJoinFinder(context);
		// The join type here may already have been forced to "all" by the finder's constructor
		// when this node does not close the scope. getStrategy throws if no strategy supports the
		// type.
		JoinStrategy strategy = getStrategy(finder.current.getJoinType());
		if(strategy instanceof CustomJoinStrategy){
			// 任务中的自定义聚合节点
			Object cancelConBranch = context.getExecuteParameters().getTempParameters("cancelConBranch");
			// The value is compared by its string form, so both Boolean true and "true" skip
			// workitem creation.
			if(cancelConBranch!=null && "true".equals(cancelConBranch.toString())){
				//撤回节点是，不需要创建待办
				return;
			}
			LbpmWorkitem workitem = WorkitemUtils.newWorkitem(
					context.getProcessInstance(), context.getNodeInstance());
			JoinNode current = (JoinNode) context.getNodeDefinition();
			// The custom join value is used as the id of the SysOrgElement that becomes the
			// workitem's expecter.
			String orgId = current.getCustomJoinTypeValue();
			SysOrgElement org = context.getAccessManager()
					.get(SysOrgElement.class, orgId);
			workitem.setFdExpecter(org);
			workitem.setFdActivityType("joinNodeTask");

			if (StringUtil.isNotNull(conBranchSourceId)) {
				JSONObject paramJsonObj = new JSONObject();
				paramJsonObj.accumulate("conBranchSourceId", conBranchSourceId);
				workitem.setFdParameter(paramJsonObj.toString());
			}
			// Index 0 with active true selects the indexed, active form of the expecter log.
			saveExpecterLog(context, workitem, 0, true);
			context.execute(workitem);
			return;
		}
        // The path for all non-custom strategies: merge now, or leave the branch waiting.
        if (isComplete(finder)) {
			ExecutionWraper concurrent = finder.getConcurrentExecution();
			finder.doJoinLogs();
			if (finder.isClosedJoin) {
				concurrent.setFdState("active");
			} else {
				concurrent = concurrent.createExecution(null);
			}
			finder.endJoinedExecutions();
			concurrent.setTask(context.getTask());
			concurrent.takeDefaultTransition();
			concurrent.performAtomicOperation("TransitionEndTask");
		} else {
			// 聚合节点类型为汇聚时，所有分支走入完成不代表流程走完所有路径，需要提示流程设计问题
			if (finder.getArrivedExecutions().size() == finder
					.getEnoughVisitCount()) {
				NotifyMessageKey notifyMessageKey = new NotifyMessageKey(
						"sys-lbpm-engine-node-joinnode:lbpm.notify.join.noEnd.error");
				notifyMessageKey.addReplaceParameter(
						"nodeName",
						new NotifyTextHolder(context.getNodeInstance()
								.getFdFactNodeName(), context.getNodeInstance()
								.getFdLangs()));
				IBaseModel mModel = context.getMainModel();
				if (mModel instanceof IDocSubjectModel) {
					IDocSubjectModel sm = (IDocSubjectModel) mModel;
					notifyMessageKey.addReplaceParameter(
							"docSubject", sm.getDocSubject());
				}
				ExceptionNotifyContext notifyContext=new ExceptionNotifyContext(
						notifyMessageKey,
						context.getProcessInstance(),
						context.getTask(), mModel);
				throw new ExecuteRuntimeException(notifyContext, null);
			}
		}
	}



	/**
	 * Uses the indexed log context only when both index and active are given, otherwise the short
	 * form. It then flags the workitem's temp data with haveExpecterLog.
	 */
	private void saveExpecterLog(TaskExecutionContext context,
			LbpmWorkitem workitem, Integer index, Boolean active) {

		SysOrgElement expecter = workitem.getFdExpecter();
		ExpecterLogContext logContext = null;
		if (index != null && active != null) {
			logContext = new ExpecterLogContext(workitem,
					expecter, ExpecterLogContext.HandlerType.expecter, index, active);
		} else {
			logContext = new ExpecterLogContext(workitem,
					expecter, ExpecterLogContext.HandlerType.expecter);
		}
		context.getServiceManager().getLbpmExpecterLogAccessService()
				.recordExpecter(logContext);
		workitem.getTempData().put("haveExpecterLog", true);
	}

	/**
	 * Listeners of the fired event can decide first; a non-null isComplete wins and no strategy
	 * runs. Otherwise the finder sits in JoinFunction's thread-local during evaluation so code
	 * reached from the strategy can read it. The finally block clears it so it never outlives this
	 * call on the thread.
	 */
	private boolean isComplete(DefaultJoinFinder finder) {
		JoinStrategyEvent strategyEvent = new JoinStrategyEvent(finder);
		finder.getContext().fire(strategyEvent);
		if (strategyEvent.getIsComplete() != null) {
			return strategyEvent.getIsComplete();
		}
		try {
			JoinFunction.finderLocal.set(finder);
			JoinStrategy strategy = getStrategy(finder.current.getJoinType());
			return strategy.isComplete(finder);
		} finally {
			JoinFunction.finderLocal.remove();
		}
	}

	/**
	 * Scans in list order and returns the first strategy supporting the kind. If none does, it
	 * throws, with the kind in the message.
	 */
	private JoinStrategy getStrategy(String kind) {
		for (JoinStrategy strategy : strategies) {
			if (strategy.supports(kind)) {
				return strategy;
			}
		}
		throw new WorkflowRuntimeException("没找到指定类型("+kind+")的聚合分支策略");
	}

	@Override
	public void setApplicationContext(ApplicationContext cxt)
			throws BeansException {
		// Called once by Spring when the bean is created. A second call would append every
		// strategy again.
		Collection<?> ploys = cxt.getBeansOfType(JoinStrategy.class).values();
		for (Iterator<?> it = ploys.iterator(); it.hasNext();) {
			strategies.add((JoinStrategy) it.next());
		}
		strategies.add(new AndJoinStrategy());
		strategies.add(new AnyoneJoinStrategy());
		strategies.add(new DecisionConditionStrategy());
		strategies.add(new CustomJoinStrategy());
	}

	public void setConcurrentFinder(ConcurrentFinder concurrentFinder) {
		this.concurrentFinder = concurrentFinder;
	}

	/**
	 * 默认聚合分支执行对象查找实现
	 */
	private class DefaultJoinFinder implements JoinFinder {
		private TaskExecutionContext context;
		private ExecutionWraper concurrent;
		private NodeDefinition splitNode;
		private JoinNode current;
		/**
		 * Starts true and is cleared by checkClosedScope when another node is the scope's join
		 * node.
		 */
		private boolean isClosedJoin = true;
		private Collection<Execution> arrived = new ArrayList<Execution>();
		private Collection<Execution> toArrive = new ArrayList<Execution>();
		/**
		 * Stays 0 when the scope has no JoinHolder for this node.
		 */
		private int enoughVisitCount = 0;

		/**
		 * Does all lookups eagerly, so building a finder can throw ConcurrentNotClosedException
		 * before any strategy runs.
		 */
		private DefaultJoinFinder(TaskExecutionContext context) {
			this.context = context;
			current = (JoinNode) context.getNodeDefinition();
			checkClosedScope((ExecutionWraper) context.getExecution());
		}

		private void checkClosedScope(ExecutionWraper currentExecution) {
			// The parent of the arriving execution is the concurrent execution. Its related
			// activity is passed as the starting node of the scope search.
			concurrent = currentExecution.getFdParent();
			ConcurrentScope scope = concurrentFinder.getConcurrentScope(
					(NodeDefinition) concurrent.getRelatedActivity(), current,
					new ConcurrentExecutionFinder(concurrent));
			if (scope == null) {
				throw new ConcurrentNotClosedException("没有找到完整的包含并发开始节点（名："
						+ current.getName() + ",ID:" + current.getId()
						+ "）的并发闭合范围");
			}
			// This node is not the scope's own join, so it merges inside a larger scope. The join
			// type is set to "all" on the node definition, so later reads in execute and
			// isComplete see "all".
			if (!current.equals(scope.getJoinNode())) {
				isClosedJoin = false;
				current.setJoinType("all");
			}
			splitNode = scope.getSplitNode();
			JoinHolder holder = scope.getJoinHolder(current);
			if (holder != null) {
				makeUpJoinExecutions(holder);
				enoughVisitCount = holder.getEnoughVisitCount();
			}
		}

		private void makeUpJoinExecutions(JoinHolder holder) {
			Collection<Execution> toExecutions = holder
					.getToArriveExecutions();
			for (Execution execution : toExecutions) {
				findJoinExecutions((ExecutionWraper) execution, toArrive);
			}
			Collection<Execution> executions = holder.getArrivedExecutions();
			for (Execution execution : executions) {
				findJoinExecutions((ExecutionWraper) execution, arrived);
			}
		}

		/**
		 * An execution on an ordinary node is taken as is. One sitting on a join node is replaced
		 * by every child of the concurrent execution whose activity id and type match that node.
		 * For example, a holder entry at inner join N8 adds all sibling executions waiting at N8.
		 */
		private void findJoinExecutions(ExecutionWraper find,
				Collection<Execution> executions) {
			NodeDefinition node = (NodeDefinition) find.getRelatedActivity();
			if (!concurrentFinder.isJoinNode(node)) {
				executions.add(find);
			} else {
				for (ExecutionWraper execution : concurrent.getExecutions()) {
					if (node.getId().equals(execution.getFdActivityId())
							&& node.getType().equals(
									execution.getFdActivityType())) {
						executions.add(execution);
					}
				}
			}
		}

		@Override
		public TaskExecutionContext getContext() {
			return context;
		}

		@Override
		public int getEnoughVisitCount() {
			return enoughVisitCount;
		}

		@Override
		public Collection<Execution> getArrivedExecutions() {
			return arrived;
		}

		@Override
		public Collection<Execution> getToArriveExecutions() {
			return toArrive;
		}

		@Override
		public ExecutionWraper getConcurrentExecution() {
		    return  concurrent;
        }

		@Override
		public NodeDefinition getSplitNode() {
			return splitNode;
		}

		/**
		 * Writes the to-arrive note (branch ended) before the arrived note (branch joined).
		 */
		public void doJoinLogs() {
			addAuditNoteOnToArrive();
			addAuditNoteOnArrived();
		}

		private void addAuditNoteOnToArrive() {
			String actName = "{0}-{1}%%sys-lbpm-engine:lbpmProcess.processor.identity.system"
					+ ";"
					+ "sys-lbpm-engine:lbpmOperations.fdOperType.system.branchend";
			String actInfo = "lbpmOperations.fdOperType.system.branchendInfo%%";
			addAuditNote(getToArriveExecutions(), actName, actInfo);
		}

		private void addAuditNoteOnArrived() {
			String actName = "{0}-{1}%%sys-lbpm-engine:lbpmProcess.processor.identity.system"
					+ ";"
					+ "sys-lbpm-engine:lbpmOperations.fdOperType.system.branchjoin";
			String actInfo = "lbpmOperations.fdOperType.system.branchjoinInfo%%";
			addAuditNote(getArrivedExecutions(), actName, actInfo);
		}

		private void addAuditNote(Collection<Execution> executions,
				String actName, String actInfo) {
			// An empty collection writes no note at all.
			if (executions.size() > 0) {
				ILbpmAuditNoteAccessService service = context
						.getServiceManager().getLbpmAuditNoteAccessService();
				String infoToUse = actInfo + getActionInfo(executions);
				service.add(new AuditNoteContext(context, actName, infoToUse));
			}
		}

		/**
		 * Without multi-language support, the result is a quoted, comma-separated list. For
		 * example, named "N3.L4" and unnamed activity N6 named Review give "\"N3.L4\",
		 * \"N6.Review\"". substring(2) drops the leading ", ". Unnamed executions whose activity
		 * is not found are left out.
		 */
		private String getActionInfo(Collection<Execution> executions) {
			// 开启多语言，存储json格式
			if (NodeInstanceUtils.isLangSuportEnabled()) {
				return getActionInfo4Lang(executions);
			} else {
				StringBuffer buff = new StringBuffer();
				for (Execution execution : executions) {
					if (StringUtil.isNotNull(execution.getFdName())) {
						buff.append(", \"").append(execution.getFdName()).append("\"");
					} else {
						NodeDefinition nd = context.getServiceManager()
								.getProcessInfoLoader()
								.loadProcessDefinition(
										context.getProcessInstance())
								.findActivity(execution.getFdActivityId());
						if (nd != null) {
							buff.append(", \"").append(execution.getFdActivityId())
									.append(".").append(nd.getName())
									.append("\"");
						}
					}
				}
				return buff.toString().substring(2);
			}
		}

		/**
		 * Builds {"type":"node","value":{id:localized name},"showId":"1","defMap":{id:default
		 * name}}. The prefix before the first dot of a branch name picks the lookup: containing
		 * "N" means a node, else containing "L" means a line. A prefix with both is treated as a
		 * node. accumulate on a repeated id turns that entry into an array.
		 */
		private String getActionInfo4Lang(Collection<Execution> executions) {
			JSONObject json = new JSONObject();
			json.accumulate("type", "node");
			JSONObject jo = new JSONObject();
			JSONObject def = new JSONObject();
			for (Execution execution : executions) {
				if (StringUtil.isNotNull(execution.getFdName())) {
					int index = execution.getFdName().indexOf(".");
					if (index != -1) {
						String nodeId = execution.getFdName()
								.substring(0, index);
						if (nodeId.indexOf("N") != -1) {
							NodeDefinition nd = context.getServiceManager()
									.getProcessInfoLoader()
									.loadProcessDefinition(
											context.getProcessInstance())
									.findActivity(nodeId);
							if (nd != null) {
								if (StringUtil.isNotNull(nd.getLangs())) {
									JSONObject langs = JSONObject
											.fromObject(nd.getLangs());
									jo.accumulate(nd.getId(),
											langs.get("nodeName"));
								} else {
									jo.accumulate(nd.getId(), "");
								}
								def.accumulate(nd.getId(), nd.getName());
							}
						} else if (nodeId.indexOf("L") != -1) {
							List<LineTransition> lines = context
									.getServiceManager()
									.getProcessInfoLoader()
									.loadProcessDefinition(
											context.getProcessInstance())
									.getLines();
							for (LineTransition line : lines) {
								if (line.getId().equals(nodeId)) {
									jo.accumulate(line.getId(), line.getLangs());
									def.accumulate(line.getId(),
											line.getName());
								}
							}
						}
					}
				} else {
					NodeDefinition nd = context.getServiceManager()
							.getProcessInfoLoader()
							.loadProcessDefinition(
									context.getProcessInstance())
							.findActivity(execution.getFdActivityId());
					if (nd != null) {
						if (StringUtil.isNotNull(nd.getLangs())) {
							JSONObject langs = JSONObject.fromObject(nd
									.getLangs());
							jo.accumulate(nd.getId(), langs.get("nodeName"));
						} else {
							jo.accumulate(nd.getId(), "");
						}
						def.accumulate(nd.getId(), nd.getName());
					}
				}
			}
			json.accumulate("value", jo);
			json.accumulate("showId", "1");
			json.accumulate("defMap", def);
			return json.toString();
		}

		/**
		 * Branches still due to arrive are abandoned on behalf of the current task and join node.
		 * Arrived ones are ended, and the context is parked again.
		 */
		public void endJoinedExecutions() {
			Task currentTask = context.getTask();
			Collection<Execution> executions = getToArriveExecutions();
			for (Execution execution : executions) {
				ExecutionWraper executionToUse = (ExecutionWraper) execution;
				executionToUse.abandon(true, currentTask, current);
			}

			executions = getArrivedExecutions();
			for (Execution execution : executions) {
				ExecutionWraper executionToUse = (ExecutionWraper) execution;
				executionToUse.end(); // 结束汇聚前当前网络分支上所有待办
			}

			context.waitForSignal();
		}
	}

	/**
	 * 并发执行分支查找包装对象实现
	 */
	private class ConcurrentExecutionFinder implements ExecutionFinder {
		/**
		 * Holds the concurrent execution's children as read at construction.
		 */
		private Collection<ExecutionWraper> branches = new ArrayList<ExecutionWraper>();

		private ConcurrentExecutionFinder(ExecutionWraper concurrent) {
			branches = concurrent.getExecutions();
		}

		/**
		 * Returns the first child whose related activity equals check, or null when none does.
		 */
		@Override
		public Execution findExecutionOnNode(Activity check) {
			for (ExecutionWraper execution : branches) {
				if (execution.getRelatedActivity().equals(check)) {
					return execution;
				}
			}
			return null;
		}
	}
}
