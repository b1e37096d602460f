/*
 * Simulates a recover-subprocess node. It runs only the outgoing-transition check through the
 * chain executor, records the node's test log in the context and returns the node checkExecute
 * yields as next.
 */
package com.selnotix.kmss.sys.lbpmservice.support.service.spring.simulation.node;

import com.selnotix.kmss.sys.lbpm.engine.builder.NodeDefinition;
import com.selnotix.kmss.sys.lbpmservice.support.service.ILbpmSimulationNodeService;
import com.selnotix.kmss.sys.lbpmservice.support.service.spring.simulation.LbpmSimulationContext;
import com.selnotix.kmss.sys.lbpmservice.support.service.spring.simulation.check.CheckOutgoingTransitions;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SimulationRecoverSubProcessNode extends AbstractSimulationNodeService implements ILbpmSimulationNodeService {

	protected final Logger logger = LoggerFactory.getLogger(getClass());

	@Override
	public NodeDefinition nodeSimulation(NodeDefinition nodeDefinition,
			LbpmSimulationContext lbpmSimulationContext) {
		NodeDefinition nextNode = null;
		// Outside the try, so an error getting the simulation log id is not recorded as a node
		// failure.
		this.lbpmSimulationNodeTestLog = initLbpmSimulationNodeTestLog(lbpmSimulationContext.getLbpmSimulationLog().getFdId(), nodeDefinition);
		try {
			checkChain.add(new CheckOutgoingTransitions());
 			nextNode = nodeCheckChainExecute.checkExecute(checkChain,
					nodeDefinition, this.lbpmSimulationNodeTestLog, lbpmSimulationContext);
		}catch (Exception e){
			// Any exception from the chain leaves nextNode null and marks the log failed.
			this.lbpmSimulationNodeTestLog.setFdApprovalStatus(false);
			this.lbpmSimulationNodeTestLog.setFdLogMessage("回收子流程节点仿真出现异常");
			logger.warn("节点仿真出现异常", e);
		}
		lbpmSimulationContext.getLbpmSimulationNodeTestLogs().add(this.lbpmSimulationNodeTestLog);
		return nextNode;
	}

}
