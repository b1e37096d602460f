/*
 * Simulates a split node by opening a test log for the node and always checking outgoing
 * transitions. It adds the line formula check only for condition splits, then lets the inherited
 * chain executor pick the next node. The log is appended to the context's node test logs whether
 * the checks pass or throw.
 */
package com.selnotix.kmss.sys.lbpmservice.support.service.spring.simulation.node;

import com.selnotix.kmss.sys.lbpm.engine.builder.NodeDefinition;
import com.selnotix.kmss.sys.lbpm.engine.node.splitnode.SplitNode;
import com.selnotix.kmss.sys.lbpmservice.support.service.ILbpmSimulationNodeService;
import com.selnotix.kmss.sys.lbpmservice.support.service.spring.simulation.LbpmSimulationContext;
import com.selnotix.kmss.sys.lbpmservice.support.service.spring.simulation.check.CheckLineFormula;
import com.selnotix.kmss.sys.lbpmservice.support.service.spring.simulation.check.CheckOutgoingTransitions;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SimulationSplitNode extends AbstractSimulationNodeService implements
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
            // The cast sits inside the try, so a node that is not a SplitNode is caught and logged
            // as a failed simulation rather than thrown.
            SplitNode splitNode = (SplitNode)nodeDefinition;
            checkChain.add(new CheckOutgoingTransitions());
            // Because the constant comes first, a null split type adds no formula check. Any split
            // type other than condition is checked only for outgoing transitions.
            if ("condition".equals(splitNode.getSplitType())) {
                checkChain.add(new CheckLineFormula());
            }
            nextNode = nodeCheckChainExecute.checkExecute(checkChain,
                    nodeDefinition, lbpmSimulationNodeTestLog,
                    lbpmSimulationContext);
        } catch (Exception e) {
            // Failure leaves nextNode null, so the caller gets no next node from this split.
            lbpmSimulationNodeTestLog.setFdApprovalStatus(false);
            lbpmSimulationNodeTestLog
                    .setFdLogMessage("\u5206\u652f\u8282\u70b9\u4eff\u771f\u51fa\u73b0\u5f02\u5e38");
            logger.warn("\u8282\u70b9\u4eff\u771f\u51fa\u73b0\u5f02\u5e38", e);
        }

        lbpmSimulationContext.getLbpmSimulationNodeTestLogs()
                .add(lbpmSimulationNodeTestLog);

        return nextNode;
    }
}
