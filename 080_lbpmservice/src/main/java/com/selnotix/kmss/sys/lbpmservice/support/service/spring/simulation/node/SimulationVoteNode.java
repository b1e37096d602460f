/*
 * Simulates a vote node with the same two checks as the sign node: outgoing transitions, then the
 * node handler, run in that order by the inherited chain executor. A test log is opened for the
 * node under the simulation log id, marked failed if the chain throws, and appended to the context
 * before the next node is returned.
 */
package com.selnotix.kmss.sys.lbpmservice.support.service.spring.simulation.node;

import com.selnotix.kmss.sys.lbpm.engine.builder.NodeDefinition;
import com.selnotix.kmss.sys.lbpmservice.support.service.ILbpmSimulationNodeService;
import com.selnotix.kmss.sys.lbpmservice.support.service.spring.simulation.LbpmSimulationContext;
import com.selnotix.kmss.sys.lbpmservice.support.service.spring.simulation.check.CheckNodeHandler;
import com.selnotix.kmss.sys.lbpmservice.support.service.spring.simulation.check.CheckOutgoingTransitions;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SimulationVoteNode extends AbstractSimulationNodeService implements
        ILbpmSimulationNodeService {
    protected final Logger logger = LoggerFactory.getLogger(getClass());

    @Override
    public NodeDefinition nodeSimulation(NodeDefinition nodeDefinition,
            LbpmSimulationContext lbpmSimulationContext) {

        NodeDefinition nextNode = null;
        lbpmSimulationNodeTestLog = initLbpmSimulationNodeTestLog(
                lbpmSimulationContext.getLbpmSimulationLog().getFdId(),
                nodeDefinition);

        try {
            // Both checks go into the inherited chain, and the executor's result becomes the next
            // node.
            checkChain.add(new CheckOutgoingTransitions());
            checkChain.add(new CheckNodeHandler());
            nextNode = nodeCheckChainExecute.checkExecute(checkChain,
                    nodeDefinition, lbpmSimulationNodeTestLog,
                    lbpmSimulationContext);
        } catch (Exception e) {
            // On exception nextNode remains null, and the failure is reported only through this
            // log and a warning.
            lbpmSimulationNodeTestLog.setFdApprovalStatus(false);
            lbpmSimulationNodeTestLog.setFdLogMessage("\u6295\u7968\u8282\u70b9\u4eff\u771f\u51fa\u73b0\u5f02\u5e38");
            logger.warn("\u8282\u70b9\u4eff\u771f\u51fa\u73b0\u5f02\u5e38", e);
        }

        // Reached on success and failure alike.
        lbpmSimulationContext.getLbpmSimulationNodeTestLogs()
                .add(lbpmSimulationNodeTestLog);

        return nextNode;
    }
}
