package com.selnotix.kmss.third.ding.ratelimit;

import java.util.concurrent.TimeUnit;

/**
 * A token bucket: permitsPerSecond permits come in each second, evenly spaced, and up to
 * maxBurstSeconds seconds of them are saved while nobody asks. A caller gets its permits at once
 * from the saved ones, else waits for the next ones to come, unless that is later than its timeout.
 */
public class RateLimiter {

	/** nanoseconds between two permits */
	private final double interval;

	private final double maxPermits;

	private double storedPermits;

	/** the time (System.nanoTime) when the next permit that is not saved comes */
	private long nextFree = System.nanoTime();

	RateLimiter(long permitsPerSecond, int maxBurstSeconds) {
		this.interval = TimeUnit.SECONDS.toNanos(1) / (double) permitsPerSecond;
		this.maxPermits = (double) permitsPerSecond * maxBurstSeconds;
	}

	/**
	 * Takes the permits, waiting for them up to the timeout.
	 *
	 * @return false, without waiting, when they would come after the timeout
	 */
	public Boolean tryAcquire(Long permits, Long timeout, TimeUnit unit) throws InterruptedException {
		long wait;
		synchronized (this) {
			long now = System.nanoTime();
			if (now > nextFree) {
				storedPermits = Math.min(maxPermits, storedPermits + (now - nextFree) / interval);
				nextFree = now;
			}
			wait = nextFree - now;
			if (wait > unit.toNanos(timeout)) {
				return false;
			}
			double fromStored = Math.min(permits, storedPermits);
			storedPermits -= fromStored;
			nextFree += (long) ((permits - fromStored) * interval);
		}
		if (wait > 0) {
			TimeUnit.NANOSECONDS.sleep(wait);
		}
		return true;
	}
}
