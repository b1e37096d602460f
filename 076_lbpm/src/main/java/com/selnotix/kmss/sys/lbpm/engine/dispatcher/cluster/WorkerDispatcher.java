/*
 * Dispatcher that starts the worker through the shared DispatcherLoader on start() and shuts it
 * down on stop(); its name comes from a resource key.
 */
package com.selnotix.kmss.sys.lbpm.engine.dispatcher.cluster;

import com.selnotix.kmss.sys.lbpm.pvm.WorkflowRuntimeException;
import com.selnotix.kmss.util.ResourceUtil;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * <p>
 * 此类让分发器获取广播
 */
public class WorkerDispatcher extends AbstractFlowDispatcher {

	private static final Log logger = LogFactory
			.getLog(WorkerDispatcher.class);

	@Override
	public void start() {
		// A loader failure is logged and rethrown as WorkflowRuntimeException, so it reaches the
		// caller of start().
		try {
			getDispatcherLoader().initWorkerIfPosssible();
		} catch (Exception exp) {
			String error = "启动工作服务器出错 ---> ";
			logger.error(error, exp);
			throw new WorkflowRuntimeException(error, exp);
		}
	}

	@Override
	public void stop() {
		getDispatcherLoader().shutdownWorker();
	}

	@Override
	public String getName() {
		return ResourceUtil
				.getString("sys-lbpm-engine-dispatcher:lbpm.queueDispatcher");
	}
}
