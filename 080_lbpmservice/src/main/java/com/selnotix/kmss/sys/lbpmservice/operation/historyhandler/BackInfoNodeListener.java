/*
 * Node-level listener that decides, when a node's task ends, whether the branch's back handler
 * records are kept, moved or deleted. On entry to a manual node it records whether the node offers
 * the history-handler back operation and sets the SKIP flag. When the node is the back target and
 * has process type 2, it also marks the instance as internal. On end, handler identities are
 * sorted by node type. Manual nodes with the back option keep their records. A join node reassigns
 * records from its own execution key to the branch key. Branch, robot and group nodes leave
 * records alone. Every other path reaches deleteTempOrg unless the back target is a manual node
 * with process type 2.
 */
package com.selnotix.kmss.sys.lbpmservice.operation.historyhandler;

import com.selnotix.kmss.sys.lbpm.engine.builder.LineTransition;
import com.selnotix.kmss.sys.lbpm.engine.builder.ManualNodeDefinition;
import com.selnotix.kmss.sys.lbpm.engine.builder.NodeDefinition;
import com.selnotix.kmss.sys.lbpm.engine.manager.event.EventExecutionContext;
import com.selnotix.kmss.sys.lbpm.engine.manager.node.INodeDesc;
import com.selnotix.kmss.sys.lbpm.engine.manager.node.NodeType;
import com.selnotix.kmss.sys.lbpm.engine.manager.node.NodeTypeManager;
import com.selnotix.kmss.sys.lbpm.engine.node.joinnode.JoinNode;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmHistoryExpecterLog;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmTempOrg;
import com.selnotix.kmss.sys.lbpm.pvm.event.EndedTaskEvent;
import com.selnotix.kmss.sys.lbpm.pvm.event.EngineEvent;
import com.selnotix.kmss.sys.lbpm.pvm.event.EnterTaskEvent;
import com.selnotix.kmss.sys.lbpm.pvm.execution.Execution;
import com.selnotix.kmss.sys.lbpmservice.node.group.AbstractGroupNode;
import com.selnotix.kmss.sys.lbpmservice.node.group.GroupStartNode;
import com.selnotix.kmss.sys.lbpmservice.node.robotnode.RobotNode;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BackInfoNodeListener extends BackInfoListener {

	@SuppressWarnings("unchecked")
	@Override
	public void handleEvent(EventExecutionContext execution, String parameter)
			throws Exception {
		EngineEvent event = execution.getEvent();
		NodeDefinition nodeDefinition = execution.getNodeDefinition();
		Execution branchExecution = this.getBranchExecution(execution
				.getExecution());
		// 操作参数，启动操作接管
		String backToNodeFactId = (String) execution.getExecuteParameters()
				.getTempParameters(BACK_TO_NODE_FACTID);
		if (event instanceof EnterTaskEvent) {
			// 进入待办
			if (nodeDefinition instanceof ManualNodeDefinition) {
				setHistoryhandlerBackOpt(execution);
				// The flag makes the first handler end event on a manual node without the back
				// operation return early; removing it consumes the flag, so a later end proceeds
				// to deletion.
				execution.getNodeInstance().getTempData().put(SKIP, "true");
				// The target id comes from the execute parameters' temp parameters, so it matches
				// only when the operation in progress is heading back to this exact node.
				if (StringUtil.isNotNull(backToNodeFactId)
						&& backToNodeFactId.equals(nodeDefinition.getId())) {
					// 定位节点
					if (((ManualNodeDefinition) nodeDefinition)
							.getProcessType() == 2) {
						// 流程内定位节点
						execution.getProcessParameters().setInstanceParamValue(
								execution.getNodeInstance(), BACK_IS_INTERNAL,
								"true");
					}
				}
			} else if (isSplitNode(execution)) {
				// 待定

			}

		} else if (event instanceof EndedTaskEvent) {
			// Only handler identities reach the per-node-type checks; other identities go straight
			// to the back-target check below.
			if (isHandler(execution)) {
				// 处理人
				if (nodeDefinition instanceof ManualNodeDefinition) {
					// This check runs before the SKIP flag is removed, so nodes with the back
					// operation leave the flag in temp data.
					if (hasHistoryhandlerBackOpt(execution)) {
						// 节点配置了退回过程处理人操作，保留退回信息
						if (branchExecution.getFdParent() != null
								&& "concurrent".equals(branchExecution
										.getFdParent().getFdState())) {
							// 如果是并行分支，删除该分支父退回信息
							execution.getServiceManager()
									.getOrgTemporaryStore()
									.deleteTempOrgElements(
											BACK_
													+ branchExecution
															.getFdParent()
															.getFdId(),
											execution.getProcessInstance());
						}
						return;
					} else if (("true").equals(execution.getNodeInstance()
							.getTempData().remove(SKIP))) {
						// 刚进入待办里，跳过
						return;
					}
				} else if (isJoinNode(execution)) {
					// 记录分支对应的汇聚点的处理人
					JoinNode joinNode=(JoinNode) nodeDefinition;
					// The activity named by the join's related node ids supplies its incoming
					// transitions. Only the first line's start node id is used to look up a
					// history expecter log with a non-null handler.
					List<LineTransition> lastLines = execution.getProcessDefinition().findActivity(joinNode.getRelatedNodeIds()).getIncomingTransitions();
					if (!ArrayUtil.isEmpty(lastLines)) {
						Map<String, Object> _values = new HashMap<String, Object>();
						_values.put("processId", execution.getProcessInstance().getFdId());
						_values.put("factId", lastLines.get(0).getStartNodeId());
						LbpmHistoryExpecterLog lbpmHistoryExpecterLog = (LbpmHistoryExpecterLog) execution.getAccessManager()
								.findFirst(
										"from LbpmHistoryExpecterLog l where l.fdProcessId = :processId and l.fdFactId = :factId and l.fdHandler is not null",
										_values);
						if (lbpmHistoryExpecterLog != null) {
							Map _values1 = new HashMap();
							_values1.put("processId",
									execution.getProcessInstance().getFdId());
							_values1.put("orgType", BACK_ + (
									execution.getExecution())
											.getFdId());
							// Records stored under the current execution's key are moved to the
							// branch key and take the logged handler, task id and fact id. Without
							// a log, nothing is moved.
							List<LbpmTempOrg> tempOrgs = execution
									.getAccessManager().find(
											"LbpmTempOrg.findByProcessIdAndType",
											_values1);
							// 将身份是汇聚点处理人转到分支处理人的身份上去
							for (LbpmTempOrg lbpmTempOrg : tempOrgs) {
								lbpmTempOrg.setFdOrgType(BACK_
										+ branchExecution.getFdId());
								lbpmTempOrg.setFdOrg(lbpmHistoryExpecterLog
										.getFdHandler());
								lbpmTempOrg.setFdTaskId(lbpmHistoryExpecterLog
										.getFdTaskId());
								lbpmTempOrg.setFdTaskType(lbpmHistoryExpecterLog
										.getFdFactId());
								execution.getAccessManager().update(lbpmTempOrg);
							}
						}
					}
					// Join nodes return here whether or not records were moved, so they never
					// reach deleteTempOrg.
					return;
				} else if (isBranch(execution)) {
					// 分支，isbranch挨着索引到splitnodedesc
					return;
				} else if (nodeDefinition instanceof RobotNode
						|| nodeDefinition instanceof GroupStartNode
						|| nodeDefinition instanceof AbstractGroupNode) {
					return;
				}
			}
			// Reached by non-handler identities and by manual nodes whose SKIP flag was already
			// consumed. Records are kept only when the back target resolves to a manual node with
			// process type 2; an unknown id or any other node type leads to deletion.
			if (StringUtil.isNotNull(backToNodeFactId)) {
				NodeDefinition backToNodeDefinition = execution
						.getProcessDefinition().findActivity(backToNodeFactId);
				if (backToNodeDefinition != null
						&& backToNodeDefinition instanceof ManualNodeDefinition
						&& ((ManualNodeDefinition) backToNodeDefinition)
								.getProcessType() == 2) {
					// 保留处理节点处理人
					return;
				}
			}
			deleteTempOrg(execution, branchExecution);
		}
	}

	/**
	 * The node type is looked up by the execution's activity type and the model name, and the
	 * answer comes from its task description's branch flag.
	 */
	private boolean isBranch(EventExecutionContext execution) {
		String modelName = execution.getExecuteParameters().getModelName();
		NodeType nodeType = NodeTypeManager.getInstance().getType(
				execution.getExecution().getFdActivityType(),
				modelName);
		INodeDesc nodeDesc = nodeType.getNodeDescType().getTaskDesc();
		return nodeDesc.isBranch();
	}

	/**
	 * This test and isJoinNode require the same automatic, branch, concurrent, non-handler flags
	 * and differ only in the unique mark, so a node matches at most one of them.
	 */
	private boolean isSplitNode(EventExecutionContext execution) {
		String modelName = execution.getExecuteParameters().getModelName();
		NodeType nodeType = NodeTypeManager.getInstance().getType(
				execution.getExecution().getFdActivityType(),
				modelName);
		INodeDesc nodeDesc = nodeType.getNodeDescType().getTaskDesc();
		if (nodeDesc.isAutomaticRun() && nodeDesc.isBranch()
				&& nodeDesc.isConcurrent() && !nodeDesc.isHandler()
				&& !"joinNodeDesc".equals(nodeDesc.getUniqueMark())) {
			return true;
		}
		return false;
	}
	
	/**
	 * The cast of the node definition to JoinNode in handleEvent relies on this test being true
	 * only for join nodes.
	 */
	private boolean isJoinNode(EventExecutionContext execution) {
		String modelName = execution.getExecuteParameters().getModelName();
		NodeType nodeType = NodeTypeManager.getInstance().getType(
				execution.getExecution().getFdActivityType(),
				modelName);
		INodeDesc nodeDesc = nodeType.getNodeDescType().getTaskDesc();
		if (nodeDesc.isAutomaticRun() && nodeDesc.isBranch()
				&& nodeDesc.isConcurrent() && !nodeDesc.isHandler()
				&& "joinNodeDesc".equals(nodeDesc.getUniqueMark())) {
			return true;
		}
		return false;
	}

}
