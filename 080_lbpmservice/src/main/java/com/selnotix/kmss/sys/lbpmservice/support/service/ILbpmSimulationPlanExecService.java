/*
 * Runs a simulation plan; the single method may throw any checked exception.
 */
package com.selnotix.kmss.sys.lbpmservice.support.service;

import com.selnotix.kmss.sys.lbpmservice.support.model.LbpmSimulationPlan;

public interface ILbpmSimulationPlanExecService {

    public void execPlan(LbpmSimulationPlan plan) throws Exception;

}
