/*
 * Simulates a join node. It runs only the outgoing-transition check through the chain executor and
 * returns the node checkExecute yields as next, logging the node either way.
 */
package com.selnotix.kmss.sys.lbpmservice.support.service.spring.simulation.node;

import com.selnotix.kmss.sys.lbpm.engine.builder.NodeDefinition;
import com.selnotix.kmss.sys.lbpmservice.support.service.ILbpmSimulationNodeService;
import com.selnotix.kmss.sys.lbpmservice.support.service.spring.simulation.LbpmSimulationContext;
import com.selnotix.kmss.sys.lbpmservice.support.service.spring.simulation.check.CheckOutgoingTransitions;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SimulationJoinNode extends AbstractSimulationNodeService implements ILbpmSimulationNodeService {

	protected final Logger logger = LoggerFactory.getLogger(getClass());

	@Override
	public NodeDefinition nodeSimulation(NodeDefinition nodeDefinition, LbpmSimulationContext lbpmSimulationContext) {
		NodeDefinition nextNode = null;
		// Read outside the try; an error fetching the simulation log id is not caught here.
		this.lbpmSimulationNodeTestLog = initLbpmSimulationNodeTestLog(lbpmSimulationContext.getLbpmSimulationLog().getFdId(), nodeDefinition);
		try {
			// Appended after any checks already in checkChain.
			checkChain.add(new CheckOutgoingTransitions());
			// 聚合分支获取外出节点
			nextNode = nodeCheckChainExecute.checkExecute(checkChain,
					nodeDefinition, this.lbpmSimulationNodeTestLog, lbpmSimulationContext);
		}catch (Exception e){
			// A failure marks the log unapproved and returns null, so the caller gets no next
			// node.
			this.lbpmSimulationNodeTestLog.setFdApprovalStatus(false);
			this.lbpmSimulationNodeTestLog.setFdLogMessage("聚合分支节点仿真出现异常");
			logger.warn("节点仿真出现异常", e);
		}
		lbpmSimulationContext.getLbpmSimulationNodeTestLogs().add(this.lbpmSimulationNodeTestLog);
		return nextNode;
	}


}
