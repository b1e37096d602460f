/*
 * Simulates a condition-branch node. It runs the outgoing-transition check and then the
 * line-formula check through the shared chain executor, and returns whatever node checkExecute
 * yields as the next node.
 */
package com.selnotix.kmss.sys.lbpmservice.support.service.spring.simulation.node;

import com.selnotix.kmss.sys.lbpm.engine.builder.NodeDefinition;
import com.selnotix.kmss.sys.lbpmservice.support.service.ILbpmSimulationNodeService;
import com.selnotix.kmss.sys.lbpmservice.support.service.spring.simulation.LbpmSimulationContext;
import com.selnotix.kmss.sys.lbpmservice.support.service.spring.simulation.check.CheckLineFormula;
import com.selnotix.kmss.sys.lbpmservice.support.service.spring.simulation.check.CheckOutgoingTransitions;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SimulationAutoBranchNode extends AbstractSimulationNodeService implements ILbpmSimulationNodeService {

	protected final Logger logger = LoggerFactory.getLogger(getClass());

	@Override
	public NodeDefinition nodeSimulation(NodeDefinition nodeDefinition, LbpmSimulationContext lbpmSimulationContext) {
		NodeDefinition nextNode = null;
		// The id lookup sits outside the try, so a failure there propagates instead of being
		// written to the log.
		this.lbpmSimulationNodeTestLog = initLbpmSimulationNodeTestLog(lbpmSimulationContext.getLbpmSimulationLog().getFdId(), nodeDefinition);
		try {
			// Checks are appended after any already in checkChain, and checkExecute receives them
			// in that order.
			checkChain.add(new CheckOutgoingTransitions());
			checkChain.add(new CheckLineFormula());
			nextNode = nodeCheckChainExecute.checkExecute(checkChain,
					nodeDefinition, this.lbpmSimulationNodeTestLog, lbpmSimulationContext);
		}catch (Exception e){
			// On any exception the log is marked as failed, and nextNode stays null because the
			// assignment never completed.
			this.lbpmSimulationNodeTestLog.setFdApprovalStatus(false);
			this.lbpmSimulationNodeTestLog.setFdLogMessage("条件分支节点仿真出现异常");
			logger.warn("节点仿真出现异常", e);
		}
		// The log is added in both the success and the failure case.
		lbpmSimulationContext.getLbpmSimulationNodeTestLogs().add(this.lbpmSimulationNodeTestLog);
		return nextNode;
	}

}
