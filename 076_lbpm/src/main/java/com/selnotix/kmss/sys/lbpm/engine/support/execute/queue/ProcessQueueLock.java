/*
 * Per-entry lock; a task runs only when tryLock returns true, then unlock runs in a finally block.
 */
package com.selnotix.kmss.sys.lbpm.engine.support.execute.queue;

import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmQueue;

public interface ProcessQueueLock {
	boolean tryLock(LbpmQueue queue);

	void unlock(LbpmQueue queue);
}
