/*
 * Checks that a simulated node has at least one outgoing line and, if so, returns the next node
 * picked by the inherited getNextNode at index 0. Otherwise, or on any exception, it marks the
 * test failed with the same log message and returns null.
 */
package com.selnotix.kmss.sys.lbpmservice.support.service.spring.simulation.check;

import com.selnotix.kmss.sys.lbpm.engine.builder.LineTransition;
import com.selnotix.kmss.sys.lbpm.engine.builder.NodeDefinition;
import com.selnotix.kmss.sys.lbpmservice.support.model.LbpmSimulationNodeTestLog;
import com.selnotix.kmss.sys.lbpmservice.support.service.ILbpmSimulationNodeCheckService;
import com.selnotix.kmss.sys.lbpmservice.support.service.spring.simulation.LbpmSimulationContext;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 流程仿真流出线检查类
 *
 */
public class CheckOutgoingTransitions extends AbstractSimulationNodeCheck implements ILbpmSimulationNodeCheckService {



	protected final Logger logger = LoggerFactory.getLogger(this.getClass());

	/**
	 * 检查节点对象中的出线信息
	 */
	@Override
	public NodeDefinition check(NodeDefinition nodeDefinition, LbpmSimulationNodeTestLog lbpmSimulationNodeTestLog,
			LbpmSimulationContext lbpmSimulationContext) {
		NodeDefinition result = null;
		try {
			List<LineTransition> outgoingTransitions = nodeDefinition.getOutgoingTransitions();
			// Zero outgoing lines always fails the test here; the code makes no exception by node
			// type.
			if (outgoingTransitions.size() > 0) { // 有流出线则获取下个节点
				result = getNextNode(nodeDefinition, 0);
			} else {
				lbpmSimulationNodeTestLog.setFdApprovalStatus(false);// 测试不通过
				lbpmSimulationNodeTestLog.setFdLogMessage("\u8282\u70b9\u6d41\u51fa\u7ebf\u68c0\u6d4b\u5f02\u5e38");
			}
		} catch (Exception e) {
			lbpmSimulationNodeTestLog.setFdApprovalStatus(false);// 测试不通过
			lbpmSimulationNodeTestLog.setFdLogMessage("\u8282\u70b9\u6d41\u51fa\u7ebf\u68c0\u6d4b\u5f02\u5e38");
			logger.warn("流出线检查出现异常", e);
		}
		return result;
	}


}
