/*
 * Starts and stops the worker and starts the balancer for dispatchers.
 */
package com.selnotix.kmss.sys.lbpm.engine.dispatcher.cluster;

public interface DispatcherLoader {

	void initWorkerIfPosssible() throws Exception;

	void shutdownWorker();

	void initBalancerIfPosssible() throws Exception;
}
