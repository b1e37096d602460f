package com.selnotix.kmss.kms.common.service;

import java.lang.reflect.Method;

/**
 * KmsCommonAdviceService calls invoke on each registered instance after an intercepted method
 * returns.
 */
public interface IKmsCommonAdviceService {
	
	/**
	 * 统一拦截方法
	 * @param target
	 * @param method
	 * @param param	参数
	 * @param service	代理对象
	 * @throws Throwable
	 */
	public void invoke(Object target, Method method,
			Object[] param, Object service) throws Throwable;
}
