/*
 * Contract for acting on workflow queue tasks given arrays of ids, plus a no-argument variant.
 */
package com.selnotix.kmss.sys.lbpmmonitor.service;

import com.selnotix.kmss.common.service.IBaseService;

public interface ISysLbpmMonitorQueueTaskService extends IBaseService {

	void updateInterruptThread(String[] split) throws Exception;

	void updateEndOfThread(String[] split) throws Exception;

	void updateThreadByQuartz() throws Exception;


}
