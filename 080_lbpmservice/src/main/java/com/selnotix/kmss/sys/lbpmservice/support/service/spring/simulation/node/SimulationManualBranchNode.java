/*
 * Simulates a manual-decision branch node. It runs the outgoing-transition check and then the
 * manual-branch check, passing the shared test log to checkExecute, and returns the node it yields
 * as next.
 */
package com.selnotix.kmss.sys.lbpmservice.support.service.spring.simulation.node;

import com.selnotix.kmss.sys.lbpm.engine.builder.NodeDefinition;
import com.selnotix.kmss.sys.lbpmservice.support.service.ILbpmSimulationNodeService;
import com.selnotix.kmss.sys.lbpmservice.support.service.spring.simulation.LbpmSimulationContext;
import com.selnotix.kmss.sys.lbpmservice.support.service.spring.simulation.check.CheckManualBranch;
import com.selnotix.kmss.sys.lbpmservice.support.service.spring.simulation.check.CheckOutgoingTransitions;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SimulationManualBranchNode extends AbstractSimulationNodeService implements ILbpmSimulationNodeService {

	protected final Logger logger = LoggerFactory.getLogger(getClass());

	@Override
	public NodeDefinition nodeSimulation(NodeDefinition nodeDefinition, LbpmSimulationContext lbpmSimulationContext) {
		NodeDefinition nextNode = null;
		// Outside the try; an error reading the simulation log id propagates to the caller.
		this.lbpmSimulationNodeTestLog = initLbpmSimulationNodeTestLog(lbpmSimulationContext.getLbpmSimulationLog().getFdId(), nodeDefinition);
		try {

			/**
			 * 1. 添加检查项：人工分支节点外出节点检查 2. 添加检查项：人工分支节点人工处理节点检查
			 */
			checkChain.add(new CheckOutgoingTransitions());
			// Runs second, after the transition check and any checks already in checkChain.
			checkChain.add(new CheckManualBranch());
			nextNode = nodeCheckChainExecute.checkExecute(checkChain, nodeDefinition, this.lbpmSimulationNodeTestLog, lbpmSimulationContext);
		}catch (Exception e){
			// On exception the log is marked failed and nextNode stays null; the log is still
			// added below.
			this.lbpmSimulationNodeTestLog.setFdApprovalStatus(false);
			this.lbpmSimulationNodeTestLog.setFdLogMessage("人工决策节点仿真出现异常");
			logger.warn("节点仿真出现异常", e);
		}
		lbpmSimulationContext.getLbpmSimulationNodeTestLogs().add(this.lbpmSimulationNodeTestLog);
		return nextNode;
	}
}
