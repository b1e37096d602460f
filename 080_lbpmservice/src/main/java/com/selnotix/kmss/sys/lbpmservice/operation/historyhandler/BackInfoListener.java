/*
 * Base for the event listeners that keep and clear per-branch "back" handler records in the
 * temporary org store, keyed as Back_ plus a branch execution id. Subclasses call
 * getBranchExecution to find the branch an execution belongs to. They call
 * setHistoryhandlerBackOpt when a manual node's task is entered and hasHistoryhandlerBackOpt when
 * it ends, so the set call must come first for the flag to be seen. deleteTempOrg drops a branch's
 * records, and those of its concurrent parent when it has one. The SKIP key is a temp-data flag
 * that subclasses set on entry and consume on the first end.
 */
package com.selnotix.kmss.sys.lbpmservice.operation.historyhandler;

import com.selnotix.kmss.sys.lbpm.engine.builder.ManualNodeDefinition;
import com.selnotix.kmss.sys.lbpm.engine.builder.NodeDefinition;
import com.selnotix.kmss.sys.lbpm.engine.builder.OperationDefinition;
import com.selnotix.kmss.sys.lbpm.engine.builder.OperationsDefinition;
import com.selnotix.kmss.sys.lbpm.engine.manager.event.EventExecutionContext;
import com.selnotix.kmss.sys.lbpm.engine.manager.event.IEventListener;
import com.selnotix.kmss.sys.lbpm.pvm.execution.Execution;
import com.selnotix.kmss.sys.lbpmservice.support.service.ILbpmOperMainService;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.Iterator;
import java.util.List;

public abstract class BackInfoListener implements IEventListener {

	/**
	 * 操作参数，退回过程处理人
	 */
	final String HISTORY_HANDLER_BACK = "history_handler_back";

	/**
	 * 退回处理人变量前缀
	 */
	static final String BACK_ = "Back_";

	/**
	 * 退回处理是流程内退回/外退回
	 */
	static final String BACK_IS_INTERNAL = "Back_" + "isInternal";

	/**
	 * Node-instance parameter that setHistoryhandlerBackOpt sets to "true" and
	 * hasHistoryhandlerBackOpt reads back; any other value, including none at all, counts as not
	 * configured.
	 */
	private final String BACK_HAS_OPT =  "Back_hasOpt";

	/**
	 * 退回定位到节点factid
	 */
	static final String BACK_TO_NODE_FACTID = NodeBackOperator.class.getName()
			+ ".BACK_TO_NODE_FACTID";

	/**
	 * 回退定位到节点处理人
	 */
	static final String BACK_TO_NODE_EXPECTER = NodeBackOperator.class
			.getName() + ".BACK_TO_NODE_EXPECTER";

	/**
	 * 驳回上一步对应的节点历史环节ID
	 */
	static final String PRE_HISTORY_TASKID = BackOperator.class.getName()
			+ ".PRE_HISTORY_TASKID";

	/**
	 * Used by both subclasses as a one-shot temp-data flag: it is put as "true" when a task is
	 * entered and removed by the first end event, which is then ignored.
	 */
	protected final String SKIP = BackInfoListener.class.getName() + ".skip";

	//是否把上一步处理人的处理记录退回到历史处理人中去
	static final String BACK_KEEP_AUDIT_NOTE = "Back_keepAuditNote";

	/**
	 * 获取当前所属分支
	 * 
	 * @param execution
	 *            当前处理人是个并发活动
	 * @return
	 */
	protected Execution getBranchExecution(Execution execution) {
		// Climbs parents until the parent is absent, concurrent, or has an activity type ending in
		// SubFlowNode, and returns the execution just below that point. Example: E sits under
		// serial P, which sits under concurrent Q. E's parent P matches none of the stop cases, so
		// the call recurses on P, finds Q concurrent and returns P.
		Execution branchExecution = execution;
		if (execution.getFdParent() == null) {
			// 没有父
		} else if ("concurrent".equals(execution.getFdParent().getFdState())) {
			// 父的状态是并行状态
		} else if (StringUtil.isNotNull(execution.getFdParent()
				.getFdActivityType())
				&& execution.getFdParent().getFdActivityType()
						.endsWith("SubFlowNode")) {
			// 父的是子流程
		} else {
			// 父的是多实例或者串行
			branchExecution = getBranchExecution(execution.getFdParent());
		}
		return branchExecution;
	}

	protected boolean isHandler(EventExecutionContext execution) {
		String identity = execution.getExecuteParameters().getCurOptIdentity();
		String modelStatus = execution.getExecuteParameters()
				.getExpectMainModelStatus();
		// 非草稿状态
		if (!"11".equals(modelStatus) && "handler".equals(identity)) {
			return true;
		}
		return false;
	}

	/**
	 * 记录节点身份
	 * @param execution
	 */

	protected void setHistoryhandlerBackOpt(
			EventExecutionContext execution) {
		NodeDefinition nodeDefinition = execution.getNodeDefinition();
		if (nodeDefinition instanceof ManualNodeDefinition) {
			ManualNodeDefinition manualNodeDefinition = (ManualNodeDefinition) nodeDefinition;
			// The result is stored on the node instance, so later end events can check it through
			// hasHistoryhandlerBackOpt without loading the operations definition again.
			if (hasBackOperationsDef(manualNodeDefinition, HISTORY_HANDLER_BACK)) {
				execution.getProcessParameters().setInstanceParamValue(
						execution.getNodeInstance(), BACK_HAS_OPT, "true");
			}

		}
	}

	/**
	 * 获取节点身份
	 * @param execution
	 * @return
	 */
	protected boolean hasHistoryhandlerBackOpt(EventExecutionContext execution) {
		NodeDefinition nodeDefinition = execution.getNodeDefinition();
		// Meaningful only after setHistoryhandlerBackOpt has run for this node instance;
		// non-manual nodes return false.
		if (nodeDefinition instanceof ManualNodeDefinition) {
			String hasHistoryhandlerBackOpt=execution.getProcessParameters().getInstanceParamValue(
					execution.getNodeInstance(), BACK_HAS_OPT);
			if("true".equals(hasHistoryhandlerBackOpt)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 节点定义是否配置退回操作
	 */
	private boolean hasBackOperationsDef(
			ManualNodeDefinition manualNodeDefinition, String type) {
		if (StringUtil.isNull(type)) {
			return false;
		}
		// The service is looked up by bean name on every call. It resolves the node's operations
		// definition to the referenced one, whose history-handler operations are then scanned for
		// an exact type match; an empty list gives false.
		ILbpmOperMainService lbpmOperMainService = (ILbpmOperMainService) SpringBeanUtil
				.getBean("lbpmOperMainService");
		OperationsDefinition operationsDefinition = lbpmOperMainService
				.getRefOperationsDefinition(manualNodeDefinition
						.getOperationsDefinition());
		List operations = operationsDefinition.getHistoryhandlerOperations();
		for (Iterator it = operations.iterator(); it.hasNext();) {
			OperationDefinition operationDefinition = (OperationDefinition) it
					.next();
			if (type.equals(operationDefinition.getType())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 删除分支上的历史处理人
	 * 
	 * @param execution
	 * @param branchExecution
	 */
	protected void deleteTempOrg(EventExecutionContext execution,
			Execution branchExecution) {
		// 删除当前分支上的退回信息
		execution.getServiceManager().getOrgTemporaryStore()
				.deleteTempOrgElements(BACK_ + branchExecution.getFdId(),
						execution.getProcessInstance());
		// Because records are keyed by execution id, a branch directly under a concurrent
		// execution also has to drop the key built from its parent's id.
		if (branchExecution.getFdParent() != null
				&& "concurrent".equals(branchExecution.getFdParent()
						.getFdState())) {
			// 如果是并行分支，顺便删除该分支父退回信息
			execution.getServiceManager().getOrgTemporaryStore()
					.deleteTempOrgElements(
							BACK_ + branchExecution.getFdParent().getFdId(),
							execution.getProcessInstance());
		}

	}
}
