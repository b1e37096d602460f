/*
 * Simulates an approval node. It runs the outgoing-transition check and then the node-handler
 * check through the chain executor, then returns the node checkExecute yields as next.
 */
package com.selnotix.kmss.sys.lbpmservice.support.service.spring.simulation.node;

import com.selnotix.kmss.sys.lbpm.engine.builder.NodeDefinition;
import com.selnotix.kmss.sys.lbpmservice.support.service.ILbpmSimulationNodeService;
import com.selnotix.kmss.sys.lbpmservice.support.service.spring.simulation.LbpmSimulationContext;
import com.selnotix.kmss.sys.lbpmservice.support.service.spring.simulation.check.CheckNodeHandler;
import com.selnotix.kmss.sys.lbpmservice.support.service.spring.simulation.check.CheckOutgoingTransitions;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SimulationReviewNode extends  AbstractSimulationNodeService implements ILbpmSimulationNodeService {

	protected final Logger logger = LoggerFactory.getLogger(getClass());

	@Override
	public NodeDefinition nodeSimulation(NodeDefinition nodeDefinition, LbpmSimulationContext lbpmSimulationContext) {
		NodeDefinition nextNode = null;
		// Outside the try; an error reading the simulation log id propagates rather than being
		// logged.
		this.lbpmSimulationNodeTestLog = initLbpmSimulationNodeTestLog(lbpmSimulationContext.getLbpmSimulationLog().getFdId(), nodeDefinition);
		try {
			checkChain.add(new CheckOutgoingTransitions());
			// Second in the list, after the transition check and any checks already in checkChain.
			checkChain.add(new CheckNodeHandler());
			nextNode = nodeCheckChainExecute.checkExecute(checkChain,
					nodeDefinition, this.lbpmSimulationNodeTestLog, lbpmSimulationContext);
		}catch (Exception e){
			this.lbpmSimulationNodeTestLog.setFdApprovalStatus(false);
			this.lbpmSimulationNodeTestLog.setFdLogMessage("审批节点仿真出现异常");
			logger.warn("节点仿真出现异常", e);
		}
		// Added on success and failure alike, so the context holds one log per call.
		lbpmSimulationContext.getLbpmSimulationNodeTestLogs().add(this.lbpmSimulationNodeTestLog);
		return nextNode;
	}

}
