/*
 * Runs a circuit breaker under load from 110 worker threads for 300 seconds, while the failure
 * rate of the protected work rises and falls every 50 seconds. In each loop pass, a worker wraps a
 * 100 ms sleep that throws with probability getRate(elapsed seconds) and counts every exception as
 * a break exception. A monitor thread reads the shared activeCount and exeThreads once per second
 * and prints them.
 */
package com.selnotix.kmss.util.breaker;

import java.security.SecureRandom;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.http.conn.ConnectTimeoutException;

public class CircuitBreakerTest {

	/**
	 * Used only by doDemo; doTest builds its own breaker from a default config.
	 */
	private static CircuitBreaker breaker = new CircuitBreaker("CircuitBreakerTest");
	
	public void doDemo() {
		try {
			final String param = "hello world!";
			Object result = breaker.execute(new ProtectedAction(){

				@Override
				public Object execute() throws Exception {
					System.out.println(param);
					return "result";
				}

				@Override
				public boolean isBreakException(Exception e) {
					return e instanceof ConnectTimeoutException;
				}
				
			});
			System.out.println(result);
		} catch (OpenCircuitException e) {
		} catch (Exception e) {
		}

	}
	
	public void doTest() {
		
		CircuitBreakerConfig config = new CircuitBreakerConfig();
		final CircuitBreaker breaker = new CircuitBreaker("CircuitBreakerTest", config);
		final long beginTime = System.currentTimeMillis();
		final long totalTime = 300 * 1000;
		final AtomicInteger activeCount = new AtomicInteger(0);
		final Map<String, Boolean> exeThreads = new ConcurrentHashMap<String, Boolean>();
		for (int i = 0; i < 110; i++) {
			new Thread(new Runnable() {
	
				@Override
				public void run() {
					while (System.currentTimeMillis() - beginTime < totalTime) {
						final long dt = (System.currentTimeMillis() - beginTime) / 1000;
						try {
							ProtectedAction action = new ProtectedAction() {
		
								@Override
								public Object execute() throws Exception {
									// Incremented before the try and decremented in finally, so
									// the count stays balanced when the action throws.
									activeCount.addAndGet(1);
									try {
										exeThreads.put(Thread.currentThread().getName(), Boolean.TRUE);
										Thread.sleep(100);
										// Throws with probability getRate(dt); at dt=10 about one
										// call in five fails.
										if (new SecureRandom().nextDouble() < getRate(dt)) {
											throw new Exception();
										}
									} finally {
										activeCount.addAndGet(-1);
									}
									return null;
								}
		
								@Override
								public boolean isBreakException(Exception e) {
									return true;
								}
								
							};
							breaker.execute(action);
						} catch (OpenCircuitException e) {
						} catch (Exception e) {
						}
					}
				}
				
			}).start();
		}
		
		new Thread(new Runnable() {

			@Override
			public void run() {
				while (System.currentTimeMillis() - beginTime < totalTime) {
					long dt = (System.currentTimeMillis() - beginTime) / 1000;
					if (dt % 50 == 0) System.out.println("时间\t\t错误率\t\t当前线程数\t执行过的线程数");
					int exeThreadCount = exeThreads.size();
					// Read then cleared, so each printed count covers roughly the last second.
					exeThreads.clear();
					System.out.println(dt + "\t\t" + Math.round(getRate(dt) * 100) + "%\t\t" 
							+ activeCount.get() + "\t\t" + exeThreadCount);
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
					}
				}
			}
			
		}).start();
		
		
		
	}
	
	private double getRate(long dt) {
		// Triangle wave with a period of 50: dt=10 gives 0.2, dt=25 gives 0.5, and dt=30 gives
		// 0.6, which flips to 0.4.
		double r = (dt % 50) * 0.02;
		if (r > 0.5) {
			r = 1 - r;
		}
		return r;
	}
	
	public static void main(String[] args) {
		(new CircuitBreakerTest()).doTest();
	}
}
