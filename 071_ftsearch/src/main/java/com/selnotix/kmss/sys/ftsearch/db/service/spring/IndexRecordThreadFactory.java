package com.selnotix.kmss.sys.ftsearch.db.service.spring;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Threads of the index pool: named by number, daemon so they never hold the server open, normal
 * priority.
 */
public class IndexRecordThreadFactory implements ThreadFactory {

	private static final AtomicInteger POOL_NUMBER = new AtomicInteger(1);

	private final AtomicInteger threadNumber = new AtomicInteger(1);

	private final String namePrefix = "ftsearch-index-" + POOL_NUMBER.getAndIncrement() + "-thread-";

	@Override
	public Thread newThread(Runnable r) {
		Thread t = new Thread(r, namePrefix + threadNumber.getAndIncrement());
		t.setDaemon(true);
		t.setPriority(Thread.NORM_PRIORITY);
		return t;
	}
}
