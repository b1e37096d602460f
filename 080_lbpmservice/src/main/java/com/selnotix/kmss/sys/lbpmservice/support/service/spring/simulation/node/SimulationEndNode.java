/*
 * Simulates the end node without running any checks. It records a log for the node and returns the
 * same node it received as next.
 */
package com.selnotix.kmss.sys.lbpmservice.support.service.spring.simulation.node;

import com.selnotix.kmss.sys.lbpm.engine.builder.NodeDefinition;
import com.selnotix.kmss.sys.lbpmservice.support.service.ILbpmSimulationNodeService;
import com.selnotix.kmss.sys.lbpmservice.support.service.spring.simulation.LbpmSimulationContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SimulationEndNode extends AbstractSimulationNodeService implements ILbpmSimulationNodeService {

	protected final Logger logger = LoggerFactory.getLogger(getClass());

	@Override
	public NodeDefinition nodeSimulation(NodeDefinition nodeDefinition,
			LbpmSimulationContext lbpmSimulationContext) {
		NodeDefinition nextNode = null;
		// The log id is read outside the try, so a missing simulation log propagates as an
		// exception.
		this.lbpmSimulationNodeTestLog = initLbpmSimulationNodeTestLog(
				lbpmSimulationContext.getLbpmSimulationLog().getFdId(),
				nodeDefinition);
		try {
			// 暂无处理，只返回当前节点
			nextNode =  nodeDefinition;
		} catch (Exception e) {
			this.lbpmSimulationNodeTestLog.setFdApprovalStatus(false);
			this.lbpmSimulationNodeTestLog.setFdLogMessage("结束节点仿真出现异常");
			logger.warn("节点仿真出现异常", e);
		}
		// Added to the context with only what the constructor and logId put on it.
		lbpmSimulationContext.getLbpmSimulationNodeTestLogs().add(this.lbpmSimulationNodeTestLog);
		return nextNode;
	}


}
