/*
 * Starts a simulation on a context and returns a context, so the caller reads results from what
 * comes back.
 */
package com.selnotix.kmss.sys.lbpmservice.support.service;

import com.selnotix.kmss.sys.lbpmservice.support.service.spring.simulation.LbpmSimulationContext;

public interface ILbpmSimulationService {

    /**
     * 启动模拟引擎，分别处理审批和议准节点
     * @param context
     */
    public LbpmSimulationContext startSimulation(LbpmSimulationContext context);
}
