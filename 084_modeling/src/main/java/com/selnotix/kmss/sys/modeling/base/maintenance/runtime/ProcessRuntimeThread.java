/*
 * Runs one ProcessRuntime on a pool thread: quits if a stop was already requested, marks it
 * running (2), calls the context's service bean, records -2 on any exception and always clears
 * results and counts afterwards.
 */
package com.selnotix.kmss.sys.modeling.base.maintenance.runtime;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *  执行线程
 */
public class ProcessRuntimeThread implements Runnable {

	private static Logger logger = LoggerFactory
			.getLogger(ProcessRuntimeManager.class);

	private ProcessRuntime processRuntime;

	public ProcessRuntimeThread(ProcessRuntime processRuntime) {
		this.processRuntime = processRuntime;
	}

	@Override
	public void run() {
		try {
			if (this.processRuntime.checkStop()) {
				return;
			}
			processRuntime.setStatus(2);
			processRuntime.getContext().getServiceBean()
					.execute(processRuntime);
		} catch (Exception e) {
			processRuntime.setStatus(-2);
			logger.error("初始化数据时发生错误", e);
		} finally {
			this.processRuntime.clear();
		}
	}
}
