/*
 * Samples the calling thread's stack between begin and end. begin records the thread and schedules
 * sample every 50 ms on one scheduler thread shared by all monitors. sample counts each distinct
 * stack top, and end cancels the schedule and logs the counts. begin must run before end, since
 * sample reads thread.
 */
package com.selnotix.kmss.util;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.selnotix.kmss.util.thread.NamedThreadFactory;

/**
 * Watches the thread that calls begin until it calls end: its stack is sampled every 50 ms and
 * the places where it was found, with how often, are logged under the trace id.
 */
public class SingleThreadMonitor {

	private static final Logger logger = LoggerFactory.getLogger(SingleThreadMonitor.class);

	private static final ScheduledExecutorService SAMPLER = Executors
			.newSingleThreadScheduledExecutor(new NamedThreadFactory("kmss_thread_monitor", true));

	private final String traceId;

	/**
	 * Keyed by the stack text and kept in first-seen order. It is guarded by this object because
	 * sample writes it on the scheduler thread while end reads it on the caller's thread.
	 */
	private final Map<String, Integer> samples = new LinkedHashMap<String, Integer>();

	private Thread thread;

	private long beginTime;

	private ScheduledFuture<?> task;

	public SingleThreadMonitor(String traceId) {
		this.traceId = traceId;
	}

	public void begin() {
		thread = Thread.currentThread();
		beginTime = System.currentTimeMillis();
		task = SAMPLER.scheduleAtFixedRate(new Runnable() {
			@Override
			public void run() {
				sample();
			}
		}, 50, 50, TimeUnit.MILLISECONDS);
	}

	private synchronized void sample() {
		StackTraceElement[] stack = thread.getStackTrace();
		// getStackTrace gives an empty array once the thread has ended, so such ticks add nothing.
		if (stack.length == 0) {
			return;
		}
		StringBuilder sb = new StringBuilder();
		// Only the top eight frames form the key, so calls that differ deeper down count as one
		// place.
		for (int i = 0; i < Math.min(stack.length, 8); i++) {
			sb.append("\n\tat ").append(stack[i]);
		}
		String key = sb.toString();
		Integer count = samples.get(key);
		samples.put(key, count == null ? 1 : count + 1);
	}

	public void end() {
		if (task != null) {
			// false lets a sample that is already running finish; the synchronized block below
			// waits for it before reading.
			task.cancel(false);
		}
		// The time runs from begin, e.g. begin at 1000 and end at 1230 gives "230ms". A run under
		// 50 ms logs no samples.
		StringBuilder sb = new StringBuilder("Thread monitor ").append(traceId).append(": ")
				.append(System.currentTimeMillis() - beginTime).append("ms");
		synchronized (this) {
			for (Map.Entry<String, Integer> e : samples.entrySet()) {
				sb.append("\n").append(e.getValue()).append(" samples:").append(e.getKey());
			}
		}
		logger.warn(sb.toString());
	}
}
