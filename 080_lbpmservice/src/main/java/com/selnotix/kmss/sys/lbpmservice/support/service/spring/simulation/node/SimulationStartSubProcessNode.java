/*
 * Simulates a node that starts a subprocess the same way as the start node. One
 * outgoing-transition check is run by the inherited chain executor, and once the node's test log
 * is created it is always appended to the context. No check of the subprocess itself is added
 * here.
 */
package com.selnotix.kmss.sys.lbpmservice.support.service.spring.simulation.node;

import com.selnotix.kmss.sys.lbpm.engine.builder.NodeDefinition;
import com.selnotix.kmss.sys.lbpmservice.support.service.ILbpmSimulationNodeService;
import com.selnotix.kmss.sys.lbpmservice.support.service.spring.simulation.LbpmSimulationContext;
import com.selnotix.kmss.sys.lbpmservice.support.service.spring.simulation.check.CheckOutgoingTransitions;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SimulationStartSubProcessNode extends AbstractSimulationNodeService implements
        ILbpmSimulationNodeService {
    protected final Logger logger = LoggerFactory.getLogger(getClass());

    @Override
    public NodeDefinition nodeSimulation(NodeDefinition nodeDefinition,
            LbpmSimulationContext lbpmSimulationContext) {

        NodeDefinition nextNode = null;
        // The log is stored in the inherited field, not a local, and its creation is not guarded
        // by the try.
        lbpmSimulationNodeTestLog = initLbpmSimulationNodeTestLog(
                lbpmSimulationContext.getLbpmSimulationLog().getFdId(),
                nodeDefinition);

        try {
            checkChain.add(new CheckOutgoingTransitions());
            nextNode = nodeCheckChainExecute.checkExecute(checkChain,
                    nodeDefinition, lbpmSimulationNodeTestLog,
                    lbpmSimulationContext);
        } catch (Exception e) {
            // A thrown check marks the log failed with a fixed message, and nextNode stays null.
            lbpmSimulationNodeTestLog.setFdApprovalStatus(false);
            lbpmSimulationNodeTestLog.setFdLogMessage("\u542f\u52a8\u5b50\u6d41\u7a0b\u8282\u70b9\u4eff\u771f\u51fa\u73b0\u5f02\u5e38");
            logger.warn("\u8282\u70b9\u4eff\u771f\u51fa\u73b0\u5f02\u5e38", e);
        }

        // Added regardless of outcome, so the context records this node.
        lbpmSimulationContext.getLbpmSimulationNodeTestLogs()
                .add(lbpmSimulationNodeTestLog);

        return nextNode;
    }
}
