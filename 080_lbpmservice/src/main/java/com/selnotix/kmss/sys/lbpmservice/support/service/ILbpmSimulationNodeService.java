/*
 * Simulates one node: nodeSimulation takes a node definition and the shared context and returns a
 * node definition, while getLbpmNodeTestLog takes no argument, so the test log it returns must be
 * kept as state by the implementation between calls.
 */
package com.selnotix.kmss.sys.lbpmservice.support.service;

import com.selnotix.kmss.sys.lbpm.engine.builder.NodeDefinition;
import com.selnotix.kmss.sys.lbpmservice.support.model.LbpmSimulationNodeTestLog;
import com.selnotix.kmss.sys.lbpmservice.support.service.spring.simulation.LbpmSimulationContext;

public interface ILbpmSimulationNodeService {

    /**
     * 节点模拟引擎
     * @param nodeDefinition
     * @param context
     * @return
     */
    public NodeDefinition nodeSimulation(NodeDefinition nodeDefinition, LbpmSimulationContext context);

    /**
     * 获取当前节点的测试记录对象
     * @return
     */
    public LbpmSimulationNodeTestLog getLbpmNodeTestLog();
}
