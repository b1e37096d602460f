/*
 * Single-method contract used during flow simulation; check receives the node definition, its test
 * log record and the shared simulation context, and returns a NodeDefinition, so an implementation
 * can hand back a different node than it was given.
 */
package com.selnotix.kmss.sys.lbpmservice.support.service;

import com.selnotix.kmss.sys.lbpm.engine.builder.NodeDefinition;
import com.selnotix.kmss.sys.lbpmservice.support.model.LbpmSimulationNodeTestLog;
import com.selnotix.kmss.sys.lbpmservice.support.service.spring.simulation.LbpmSimulationContext;

public interface ILbpmSimulationNodeCheckService {

    /**
     * 节点执行之前，检查执行权限，不具备执行权限的情况下再判断是否加签
     * @param nodeDefinition
     * @param lbpmNodeTestLog
     * @param context
     * @return
     */
    public NodeDefinition check(NodeDefinition nodeDefinition,LbpmSimulationNodeTestLog lbpmNodeTestLog,LbpmSimulationContext context);
    
}
