package com.selnotix.kmss.util.thread;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Threads named after the pool, "name-1", "name-2" ..., so they can be told apart in dumps.
 */
public class NamedThreadFactory implements ThreadFactory {

	private final String name;

	private final boolean daemon;

	private final AtomicInteger number = new AtomicInteger();

	public NamedThreadFactory(String name) {
		this(name, false);
	}

	public NamedThreadFactory(String name, boolean daemon) {
		this.name = name;
		this.daemon = daemon;
	}

	@Override
	public Thread newThread(Runnable runnable) {
		Thread thread = new Thread(runnable, name + "-" + number.incrementAndGet());
		thread.setDaemon(daemon);
		return thread;
	}
}
