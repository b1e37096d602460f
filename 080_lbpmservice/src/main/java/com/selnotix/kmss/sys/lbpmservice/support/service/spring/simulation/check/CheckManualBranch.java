/*
 * Resolves the next node of a manual decision node in a simulation. A branch chosen in the
 * simulation example's data for this node is used first; without one, the node's configured
 * default branch is used; with neither, the test fails. Any exception, including a node that is
 * not a ManualBranchNode, is caught and recorded as a failed test.
 */
package com.selnotix.kmss.sys.lbpmservice.support.service.spring.simulation.check;

import com.selnotix.kmss.sys.lbpm.engine.builder.LineTransition;
import com.selnotix.kmss.sys.lbpm.engine.builder.NodeDefinition;
import com.selnotix.kmss.sys.lbpmservice.node.manualbranchnode.ManualBranchNode;
import com.selnotix.kmss.sys.lbpmservice.support.model.LbpmSimulationNodeTestLog;
import com.selnotix.kmss.sys.lbpmservice.support.service.ILbpmSimulationNodeCheckService;
import com.selnotix.kmss.sys.lbpmservice.support.service.spring.simulation.LbpmSimulationContext;
import com.selnotix.kmss.util.StringUtil;

import java.util.List;

import net.sf.json.JSONObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 流程仿真人工决策节点检查类
 *
 */
public class CheckManualBranch extends AbstractSimulationNodeCheck implements ILbpmSimulationNodeCheckService {




	protected final Logger logger = LoggerFactory.getLogger(this.getClass());

	@Override
	public NodeDefinition check(NodeDefinition nodeDefinition, LbpmSimulationNodeTestLog lbpmSimulationNodeTestLog,
			LbpmSimulationContext lbpmSimulationContext) {
		NodeDefinition result = null;
		try {
			ManualBranchNode manualBranchNode = (ManualBranchNode) nodeDefinition;
			JSONObject data = lbpmSimulationExampleUtil.getData(lbpmSimulationContext.getLbpmSimulationExample(),
					manualBranchNode.getId());
			List<LineTransition> lines = nodeDefinition.getOutgoingTransitions();
			// The chosen value is matched against each line's end node id, while the default
			// branch below is matched against line ids. With net.sf.json, getString throws when
			// the key is absent, which lands in the catch.
			if (!StringUtil.isNull(data.getString("dataValue"))) { // 是否有仿真人工决策，有执行；
				// The loop does not break, so if several lines lead to the same end node the last
				// one wins.
				for (LineTransition lineTransition : lines) {
					if (lineTransition.getEndNodeId().equals(data.get("dataValue"))) {
						result = lineTransition.getDestination();  // 执行选中的节点
					}
				}
				if (result == null) {
					lbpmSimulationNodeTestLog.setFdApprovalStatus(false);// 测试不通过
					lbpmSimulationNodeTestLog.setFdLogMessage("\u4eff\u771f\u5b9e\u4f8b\u5185\u5bb9\u53ef\u80fd\u4e0e\u6d41\u7a0b\u5b9a\u4e49\u4e0d\u7b26\uff0c\u5bfc\u81f4\u89e3\u6790\u4eba\u5de5\u51b3\u7b56\u8282\u70b9\u6d41\u5411\u3002");
				}
			} else if (!StringUtil.isNull(manualBranchNode.getDefaultBranch())) { // 是否有设置默认节点，有执行；
				// If the default branch names no existing line, result stays null with no log
				// message, and the chain stops at this node.
				for (LineTransition lineTransition : lines) {
					if (lineTransition.getId().equals(manualBranchNode.getDefaultBranch())) {
						result = lineTransition.getDestination();
					}
				}
			} else {
				lbpmSimulationNodeTestLog.setFdApprovalStatus(false);// 测试不通过
				lbpmSimulationNodeTestLog.setFdLogMessage("\u4eba\u5de5\u51b3\u7b56\u8282\u70b9\u672a\u8bbe\u7f6e\u6d41\u5411\u3002");
			}
		} catch (Exception e) {
			lbpmSimulationNodeTestLog.setFdApprovalStatus(false);// 测试不通过
			lbpmSimulationNodeTestLog.setFdLogMessage("\u4eba\u5de5\u51b3\u7b56\u8282\u70b9\u68c0\u67e5\u51fa\u73b0\u5f02\u5e38");
			logger.warn("人工决策节点检查出现异常", e);
		}
		return result;
	}


}
