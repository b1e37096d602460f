/*
 * Entry point for a scheduled simulation job, given the quartz job context.
 */
package com.selnotix.kmss.sys.lbpmservice.support.service;

import com.selnotix.kmss.sys.quartz.interfaces.SysQuartzJobContext;

public interface ILbpmSimulationQuartzService {

    public void run(SysQuartzJobContext context);
}
