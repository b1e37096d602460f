/*
 * Fans one Spring after-returning advice out to registered handlers. register appends each handler
 * to a list, and after an advised method returns normally, every handler is called in registration
 * order.
 */
package com.selnotix.kmss.kms.common.service;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.springframework.aop.AfterReturningAdvice;

/**
 * 拦截管理类
 */
public class KmsCommonAdviceService implements AfterReturningAdvice {
	
	/**
	 * 存放注册
	 */
	private List<IKmsCommonAdviceService> advices = new ArrayList<IKmsCommonAdviceService>();

	public void register(IKmsCommonAdviceService kmsCommonAdviceService) {
		this.advices.add(kmsCommonAdviceService);
	}

	/**
	 * Spring passes the method's return value first and the target object last, so the parameters
	 * named target and service carry those values.
	 */
	@Override
	public void afterReturning(Object target, Method method,
			Object[] param, Object service)
			throws Throwable {
		// A handler that throws ends the loop, so the handlers after it are skipped.
		for (IKmsCommonAdviceService advice : advices) {
			advice.invoke(target, method, param, service);
		}
	}

}
