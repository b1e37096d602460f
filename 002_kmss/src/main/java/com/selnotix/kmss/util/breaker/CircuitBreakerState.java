package com.selnotix.kmss.util.breaker;

/**
 * 熔断器状态
 * 
 *
 */
public enum CircuitBreakerState {
	
	/**
	 * 闭合状态（正常执行状态）
	 */
	Closed,
	
	/**
	 * 半开状态（熔断器熔断之后等待一段时间（openTimeout）进入半开状态，
	 * 此时只允许有限数量（maxThreadInHalfOpen）的线程执行受保护方法的具体内容，以判断系统是否已经恢复正常）
	 */
	HalfOpen,
	
	/**
	 * 打开状态（熔断状态，受保护方法禁止访问）
	 */
	Open
}
