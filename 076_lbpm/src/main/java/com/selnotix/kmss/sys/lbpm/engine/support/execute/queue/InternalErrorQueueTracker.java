/*
 * Callback that watches error queues using a task track record.
 */
package com.selnotix.kmss.sys.lbpm.engine.support.execute.queue;

public interface InternalErrorQueueTracker {
	/**
	 * 按照ProcessQueueTaskTrack跟踪监控错误队列
	 */
	public void handle(ProcessQueueTaskTrack processQueueTaskTrack);
}
