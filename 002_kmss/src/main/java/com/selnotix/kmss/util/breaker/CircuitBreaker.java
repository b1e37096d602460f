package com.selnotix.kmss.util.breaker;

import java.util.concurrent.atomic.AtomicInteger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 熔断器：runs protected actions and stops calling them for a while when they keep failing.
 * 
 * Closed: up to maxThreadInClosed actions run at once; failureCount2Open breaking failures in a
 * row open the breaker. Open: every call fails at once with OpenCircuitException, until
 * openTimeout has passed. HalfOpen: up to maxThreadInHalfOpen actions run; successCount2Closed
 * successes close the breaker again, one breaking failure opens it.
 */
public class CircuitBreaker {

	private static final Logger logger = LoggerFactory.getLogger(CircuitBreaker.class);

	private final String name;

	private final CircuitBreakerConfig config;

	private volatile CircuitBreakerState state = CircuitBreakerState.Closed;

	private volatile long openTime;

	private final AtomicInteger activeCount = new AtomicInteger();

	private final AtomicInteger failureCount = new AtomicInteger();

	private final AtomicInteger successCount = new AtomicInteger();

	public CircuitBreaker(String name) {
		this(name, new CircuitBreakerConfig());
	}

	public CircuitBreaker(String name, CircuitBreakerConfig config) {
		this.name = name;
		this.config = config;
	}

	public CircuitBreakerState getState() {
		if (state == CircuitBreakerState.Open
				&& System.currentTimeMillis() - openTime >= config.openTimeout) {
			synchronized (this) {
				if (state == CircuitBreakerState.Open
						&& System.currentTimeMillis() - openTime >= config.openTimeout) {
					toHalfOpenState();
				}
			}
		}
		return state;
	}

	public Object execute(ProtectedAction action) throws Exception {
		CircuitBreakerState current = getState();
		if (current == CircuitBreakerState.Open) {
			throw new OpenCircuitException();
		}
		int max = current == CircuitBreakerState.HalfOpen ? config.maxThreadInHalfOpen
				: config.maxThreadInClosed;
		if (activeCount.incrementAndGet() > max) {
			activeCount.decrementAndGet();
			throw new OpenCircuitException();
		}
		try {
			Object result = action.execute();
			onSuccess(current);
			return result;
		} catch (Exception e) {
			if (action.isBreakException(e)) {
				onFailure(current);
			}
			throw e;
		} finally {
			activeCount.decrementAndGet();
		}
	}

	private synchronized void onSuccess(CircuitBreakerState from) {
		if (from != state) {
			return;
		}
		if (state == CircuitBreakerState.HalfOpen) {
			if (successCount.incrementAndGet() >= config.successCount2Closed) {
				toClosedState();
			}
		} else {
			failureCount.set(0);
		}
	}

	private synchronized void onFailure(CircuitBreakerState from) {
		if (from != state) {
			return;
		}
		if (state == CircuitBreakerState.HalfOpen
				|| failureCount.incrementAndGet() >= config.failureCount2Open) {
			toOpenState();
		}
	}

	public synchronized void toOpenState() {
		state = CircuitBreakerState.Open;
		openTime = System.currentTimeMillis();
		logger.warn("熔断器[" + name + "]打开");
	}

	public synchronized void toHalfOpenState() {
		state = CircuitBreakerState.HalfOpen;
		successCount.set(0);
	}

	public synchronized void toClosedState() {
		state = CircuitBreakerState.Closed;
		failureCount.set(0);
		successCount.set(0);
	}
}
