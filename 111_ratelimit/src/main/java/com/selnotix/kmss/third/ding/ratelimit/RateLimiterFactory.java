package com.selnotix.kmss.third.ding.ratelimit;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Makes the rate limiters, one per key: the callers of the same key share its permits.
 */
public class RateLimiterFactory {

	private final Map<String, RateLimiter> limiters = new ConcurrentHashMap<String, RateLimiter>();

	/**
	 * @param key
	 *            the name of the limited resource
	 * @param permitsPerSecond
	 *            the permits handed out each second
	 * @param maxBurstSeconds
	 *            how many seconds of permits not asked for may be saved up
	 */
	public RateLimiter build(String key, Long permitsPerSecond, int maxBurstSeconds) {
		return limiters.computeIfAbsent(key, k -> new RateLimiter(permitsPerSecond, maxBurstSeconds));
	}
}
