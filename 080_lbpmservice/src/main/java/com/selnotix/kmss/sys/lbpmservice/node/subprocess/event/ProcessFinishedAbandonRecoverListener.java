/*
 * When the main process ends in any way other than abandon, it recovers with "pass" the child
 * processes launched from nodes named by recover-subprocess nodes. Only recover nodes that have a
 * history record in this instance and non-empty configuration count. Children with status "30" are
 * skipped, and so are those whose matching recover rule reports abandonment as "2". The ids of
 * recover nodes that ran come from a named history query. Any failure is logged and rethrown as a
 * RuntimeException.
 */
package com.selnotix.kmss.sys.lbpmservice.node.subprocess.event;

import com.selnotix.kmss.sys.lbpm.engine.builder.NodeDefinition;
import com.selnotix.kmss.sys.lbpm.engine.manager.event.EventExecutionContext;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmHistoryNode;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmProcess;
import com.selnotix.kmss.sys.lbpmservice.node.subprocess.RecoverSubProcessNode;
import com.selnotix.kmss.sys.lbpmservice.node.subprocess.configuration.RecoverNodeConfiguration;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 主流程结束时废弃已执行回收节点所对应的子流程
 *
 */
public class ProcessFinishedAbandonRecoverListener extends AbandonSubProcessListener {

	@Override
	public void handleEvent(EventExecutionContext execution, String parameter)
			throws Exception {

		// 1、判断是否是废弃动作，废弃动作不在此处理
		if ("00"
				.equals(execution.getExecuteParameters()
						.getExpectMainModelStatus())) {
			return;
		}

		if (logger.isDebugEnabled()) {
			logger.debug("收到结束事件，将检查是否有子流程，是否要求被废弃");
		}
		// 2、检查是否要废弃子流程
		if (execution.getProcessInstance().getFdChildren().isEmpty()) {
			if (logger.isDebugEnabled()) {
				logger.debug("没有子流程，不做任何处理！");
			}
			return;
		}

		// 3、执行废弃
		try {

			if (logger.isDebugEnabled()) {
				logger.debug("找到子流程数："
						+ execution.getProcessInstance().getFdChildren()
								.size());
			}

			// Loaded once for the collection pass; isAllabandoned runs the same query again for
			// each child it checks.
			List<String> historyFactNodeIds = getHistoryFactNodeIds(execution);

			List<String> recoverNodeIds = new ArrayList<String>();

			for (NodeDefinition nd : execution.getProcessDefinition().getNodes()) {


				if (nd instanceof RecoverSubProcessNode) {
					RecoverSubProcessNode recoverNode = (RecoverSubProcessNode) nd;
					// A recover node without configuration has no target to name, so it is ignored
					// before parsing.
					if (StringUtil.isNull(recoverNode.getConfigContent())) {
						continue;
					}

					// 回收节点必须有执行记录，否则不处理
					if (!historyFactNodeIds.contains(recoverNode.getId())) {
						continue;
					}

					RecoverNodeConfiguration configuration = new RecoverNodeConfiguration(
							recoverNode.getConfigContent());

					if (StringUtil.isNotNull(configuration.getSubProcessNode())) {

						// Several recover nodes may name the same node, so duplicates are
						// possible; the later contains check is unaffected.
						recoverNodeIds.add(configuration.getSubProcessNode());
					}
				}

			}


			if (recoverNodeIds.isEmpty()) {
				logger.debug("流程没有回收节点，不做任何操作");
				return;
			}

			for (LbpmProcess child : execution.getProcessInstance().getFdChildren()) {

				// Children already at status "30" are left alone.
				if ("30".equals(child.getFdStatus())) {
					continue;
				}

				// 只废弃流程节点里面有对应节点的子流程
				if (!recoverNodeIds.contains(child.getFdParentNodeId())) {
					continue;
				}
				// Children whose rule value is "2" are skipped here and left to the rule itself.
				if (isAllabandoned(execution, child.getFdParentNodeId())) {
					continue;
				}
				synchrExecuteRecover(execution, child, "pass");
			}
		} catch (Exception e) {
			logger.error("主流程通过，废弃子流程发生错误", e);
			throw new RuntimeException("废弃子流程发生错误", e);
		}

	}

	/**
	 * Scans the recover nodes with the same filters as handleEvent and stops at the first whose
	 * configured sub-process node equals fdParentNodeId. The decision is then made from that
	 * configuration's rule.
	 */
	private boolean isAllabandoned(EventExecutionContext execution,
			String fdParentNodeId) {

		List<String> historyFactNodeIds = getHistoryFactNodeIds(execution);
		RecoverNodeConfiguration configuration = null;
		for (NodeDefinition nd : execution.getProcessDefinition().getNodes()) {

			if (!(nd instanceof RecoverSubProcessNode)) {
				continue;
			}
			RecoverSubProcessNode recoverNode = (RecoverSubProcessNode) nd;
			if (StringUtil.isNull(recoverNode.getConfigContent())) {
				continue;
			}

			// 回收节点必须有执行记录，否则不处理
			if (!historyFactNodeIds.contains(recoverNode.getId())) {
				continue;
			}

			configuration = new RecoverNodeConfiguration(
					recoverNode.getConfigContent());
			if (fdParentNodeId.equals(configuration.getSubProcessNode())) {
				break;
			}
		}
		if (configuration != null) {
			RecoverNodeConfiguration.RecoverRule rule = configuration.getRecoverRule();
			// ANY rules check anyoneAbandoned and FORMULA rules check formulaAbandoned, each
			// against "2". Any other rule type returns false, so that child is recovered.
			switch (rule.getType()) {
				case ANY:
					return "2"
							.equals(rule.getAnyoneAbandoned());
				case FORMULA:
					return "2"
							.equals(rule.getFormulaAbandoned());
				default:
					break;
			}
		}
		return false;
	}

	/**
	 * A null process instance yields an empty list, so no recover node qualifies and handleEvent
	 * returns early. Rows that are not LbpmHistoryNode are ignored.
	 */
	private List<String> getHistoryFactNodeIds(EventExecutionContext execution){
		List<String> historyFactNodeIds = new ArrayList<>();
		if(execution.getProcessInstance() != null){
			Map<String,Object> params = new HashMap<>();
			params.put("processId",execution.getProcessInstance().getFdId());
			List historyFactNodes = execution.getAccessManager().find(
					"LbpmHistoryNode.findTranByProcessId", params);
			for(Object historyFactNode : historyFactNodes){
				if(historyFactNode instanceof LbpmHistoryNode){
					historyFactNodeIds.add(((LbpmHistoryNode) historyFactNode).getFdFactNodeId());
				}
			}
			return historyFactNodeIds;
		}
		return historyFactNodeIds;
	}

}
