/*
 * Contract for a dispatcher that is started, handed tasks through delivery, stopped, and given a
 * status service.
 */
package com.selnotix.kmss.sys.filestore.scheduler;

public interface ITaskDistribution {
	public void start();

	public boolean delivery(ITask task) throws Exception;

	public void stop();

	public void setTaskStatusService(ITaskStatusService taskStatusServiceTarget);
}
