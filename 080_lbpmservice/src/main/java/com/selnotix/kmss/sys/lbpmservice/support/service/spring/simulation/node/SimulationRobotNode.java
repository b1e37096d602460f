/*
 * Simulates a robot node. Only the outgoing-transition check runs, and the node checkExecute
 * yields is returned as next; the test log is added to the context either way.
 */
package com.selnotix.kmss.sys.lbpmservice.support.service.spring.simulation.node;

import com.selnotix.kmss.sys.lbpm.engine.builder.NodeDefinition;
import com.selnotix.kmss.sys.lbpmservice.support.service.ILbpmSimulationNodeService;
import com.selnotix.kmss.sys.lbpmservice.support.service.spring.simulation.LbpmSimulationContext;
import com.selnotix.kmss.sys.lbpmservice.support.service.spring.simulation.check.CheckOutgoingTransitions;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SimulationRobotNode extends AbstractSimulationNodeService implements ILbpmSimulationNodeService{

    protected final Logger logger = LoggerFactory.getLogger(getClass());

    @Override
    public NodeDefinition nodeSimulation(NodeDefinition nodeDefinition,
                                                   LbpmSimulationContext lbpmSimulationContext) {
        NodeDefinition nextNode = null;
        // Outside the try; a failure fetching the simulation log id reaches the caller.
        this.lbpmSimulationNodeTestLog = initLbpmSimulationNodeTestLog(lbpmSimulationContext.getLbpmSimulationLog().getFdId(), nodeDefinition);
        try {
            // Appended after any checks already in checkChain.
            checkChain.add(new CheckOutgoingTransitions());
            nextNode = nodeCheckChainExecute.checkExecute(checkChain, nodeDefinition, this.lbpmSimulationNodeTestLog, lbpmSimulationContext);
        }catch (Exception e){
            // On exception nextNode stays null, and the log is marked failed with a robot-node
            // message.
            this.lbpmSimulationNodeTestLog.setFdApprovalStatus(false);
            this.lbpmSimulationNodeTestLog.setFdLogMessage("机器人节点仿真出现异常");
            logger.warn("节点仿真出现异常", e);
        }
        lbpmSimulationContext.getLbpmSimulationNodeTestLogs().add(this.lbpmSimulationNodeTestLog);
        return nextNode;
    }

}
