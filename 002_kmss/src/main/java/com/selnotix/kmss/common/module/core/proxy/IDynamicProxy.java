package com.selnotix.kmss.common.module.core.proxy;

/**
 * Calls methods of a class or bean of a module that may be absent, by name.
 */
public interface IDynamicProxy {

	/** calls the method of the name that takes the arguments, and returns its result */
	public Object invoke(String methodName, Object[] args) throws Exception;
}
