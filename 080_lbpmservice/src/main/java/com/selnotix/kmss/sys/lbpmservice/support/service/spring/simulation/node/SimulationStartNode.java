/*
 * Simulates the start node by creating its test log, running only the outgoing-transition check
 * through the inherited chain executor, and appending the log to the context. The node returned by
 * the executor, or null after an exception, is handed back as the next step.
 */
package com.selnotix.kmss.sys.lbpmservice.support.service.spring.simulation.node;

import com.selnotix.kmss.sys.lbpm.engine.builder.NodeDefinition;
import com.selnotix.kmss.sys.lbpmservice.support.service.ILbpmSimulationNodeService;
import com.selnotix.kmss.sys.lbpmservice.support.service.spring.simulation.LbpmSimulationContext;
import com.selnotix.kmss.sys.lbpmservice.support.service.spring.simulation.check.CheckOutgoingTransitions;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SimulationStartNode extends AbstractSimulationNodeService implements
        ILbpmSimulationNodeService {
    protected final Logger logger = LoggerFactory.getLogger(getClass());

    @Override
    public NodeDefinition nodeSimulation(NodeDefinition nodeDefinition,
            LbpmSimulationContext lbpmSimulationContext) {

        NodeDefinition result = null;
        // Built outside the try, so errors here, including a missing simulation log, propagate
        // uncaught.
        lbpmSimulationNodeTestLog = initLbpmSimulationNodeTestLog(
                lbpmSimulationContext.getLbpmSimulationLog().getFdId(),
                nodeDefinition);

        try {
            checkChain.add(new CheckOutgoingTransitions());
            result = nodeCheckChainExecute.checkExecute(checkChain,
                    nodeDefinition, lbpmSimulationNodeTestLog,
                    lbpmSimulationContext);
        } catch (Exception e) {
            // Any exception from the check marks this node's log as failed and leaves the result
            // null.
            lbpmSimulationNodeTestLog.setFdApprovalStatus(false);
            lbpmSimulationNodeTestLog.setFdLogMessage("\u5f00\u59cb\u8282\u70b9\u4eff\u771f\u51fa\u73b0\u5f02\u5e38");
            logger.warn("\u8282\u70b9\u4eff\u771f\u51fa\u73b0\u5f02\u5e38", e);
        }

        // Appended even after a failure, so the log list keeps an entry for the start node.
        lbpmSimulationContext.getLbpmSimulationNodeTestLogs()
                .add(lbpmSimulationNodeTestLog);

        return result;
    }
}
