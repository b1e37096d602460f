/*
 * Single entry point a scheduler calls with a job context string.
 */
package com.selnotix.kmss.sys.lbpm.engine.integrate.quartz;

/**
 * 描述：流程Quartz执行入口
 *
 */
public interface LbpmQuartzJob {
    void execute(String jobContext) throws Exception;
}
