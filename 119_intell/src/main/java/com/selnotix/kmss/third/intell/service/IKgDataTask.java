/*
 * Contract for a scheduled job that runs with the job context it is given.
 */
package com.selnotix.kmss.third.intell.service;

import com.selnotix.kmss.sys.quartz.interfaces.SysQuartzJobContext;

/**
 * 智能接口调用
 *
 */
public interface IKgDataTask {

    void run(SysQuartzJobContext context);

}
