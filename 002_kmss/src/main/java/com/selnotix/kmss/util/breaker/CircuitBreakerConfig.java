package com.selnotix.kmss.util.breaker;

/**
 * 熔断器的配置信息
 * 
 *
 */
public class CircuitBreakerConfig {
	
	/**
	 * 在闭合状态时，最大可以有多少线程正在执行
	 */
	public int maxThreadInClosed = 100;
	
	/**
	 * 在半开状态时，最大可以有多少线程正在执行
	 */
	public int maxThreadInHalfOpen = 5;
	
	/**
	 * 当熔断器打开后，要等多少毫秒才进入半开状态（允许五个线程执行受保护方法的具体内容，由maxThreadInHalfOpen指定）
	 */
	public long openTimeout = 2000;
	
	/**
	 * 在半开状态时，有多少个线程执行成功才能进入闭合状态
	 */
	public int successCount2Closed = 5;
	
	/**
	 * 在闭合状态时，有多少个线程执行失败才能打开熔断器
	 */
	public int failureCount2Open = 5;
}
