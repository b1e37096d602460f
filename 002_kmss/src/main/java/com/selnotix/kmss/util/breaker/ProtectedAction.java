package com.selnotix.kmss.util.breaker;

/**
 * 需要被熔断器保护的方法
 * 
 *
 */
public interface ProtectedAction {
	
	/**
	 * 这个方法的具体内容被保护起来
	 * @return
	 * @throws Exception
	 */
	Object execute() throws Exception;
	
	/**
	 * 当execute方法中抛出exception时，该exception是否应该触发熔断器
	 * @param exception
	 * @return
	 */
	boolean isBreakException(Exception exception);
}
