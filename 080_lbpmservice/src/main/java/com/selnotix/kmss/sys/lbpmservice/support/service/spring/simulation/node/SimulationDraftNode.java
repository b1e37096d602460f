/*
 * Simulates the draft node. It records the simulated identity's name as the handler, then runs
 * only the outgoing-transition check and returns the node checkExecute yields as next.
 */
package com.selnotix.kmss.sys.lbpmservice.support.service.spring.simulation.node;

import com.selnotix.kmss.sys.lbpm.engine.builder.NodeDefinition;
import com.selnotix.kmss.sys.lbpmservice.support.service.ILbpmSimulationNodeService;
import com.selnotix.kmss.sys.lbpmservice.support.service.spring.simulation.LbpmSimulationContext;
import com.selnotix.kmss.sys.lbpmservice.support.service.spring.simulation.check.CheckOutgoingTransitions;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SimulationDraftNode extends AbstractSimulationNodeService implements ILbpmSimulationNodeService {

	protected final Logger logger = LoggerFactory.getLogger(getClass());

	@Override
	public NodeDefinition nodeSimulation(NodeDefinition nodeDefinition,
			LbpmSimulationContext lbpmSimulationContext) {
		NodeDefinition nextNode = null;
		// Built from the context's simulation log id outside the try, so an error here is not
		// caught below.
		this.lbpmSimulationNodeTestLog = initLbpmSimulationNodeTestLog(
				lbpmSimulationContext.getLbpmSimulationLog().getFdId(),
				nodeDefinition);
		try {
			// 节点处理人名称取仿真身份的名称
			this.lbpmSimulationNodeTestLog.setFdHandlerName(
					lbpmSimulationContext.getIdentity().getFdName());
			// Appended after any checks already in checkChain.
			checkChain.add(new CheckOutgoingTransitions());
			nextNode = nodeCheckChainExecute.checkExecute(
					checkChain,
					nodeDefinition, this.lbpmSimulationNodeTestLog,lbpmSimulationContext);
		} catch (Exception e) {
			// Any exception, including one from reading the identity before the checks ran, marks
			// the log failed and leaves nextNode null.
			this.lbpmSimulationNodeTestLog.setFdApprovalStatus(false);
			this.lbpmSimulationNodeTestLog.setFdLogMessage("起草节点仿真出现异常");
			logger.warn("节点仿真出现异常", e);
		}
		// Added whether or not the simulation succeeded, so every draft node leaves an entry.
		lbpmSimulationContext.getLbpmSimulationNodeTestLogs().add(this.lbpmSimulationNodeTestLog);
		return nextNode;
	}

}
