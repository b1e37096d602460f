/*
 * Dispatcher whose start() asks the shared DispatcherLoader to bring up the balancer and whose
 * name comes from a resource key; stop() keeps the inherited no-op.
 */
package com.selnotix.kmss.sys.lbpm.engine.dispatcher.cluster;

import com.selnotix.kmss.sys.lbpm.pvm.WorkflowRuntimeException;
import com.selnotix.kmss.util.ResourceUtil;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 为了在集群下接收广播
 */
public class BalancerDispatcher extends AbstractFlowDispatcher {

	private static final Log logger = LogFactory
			.getLog(BalancerDispatcher.class);

	@Override
	public void start() {
		// Any loader failure is logged and rethrown as an unchecked WorkflowRuntimeException, so
		// it reaches the caller of start().
		try {
			getDispatcherLoader().initBalancerIfPosssible();
		} catch (Exception exp) {
			String error = "切换均衡服务器出错 ---> ";
			logger.error(error, exp);
			throw new WorkflowRuntimeException(error, exp);
		}
	}

	@Override
	public String getName() {
		return ResourceUtil
				.getString("sys-lbpm-engine-dispatcher:lbpm.queueBalancer");
	}

}
