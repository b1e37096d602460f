/*
 * After any intercepted method returns, passes the object findObject selects to save, regardless
 * of argument count.
 */
package com.selnotix.kmss.sys.ftsearch.db.service.spring.aop;

import java.lang.reflect.Method;

import org.springframework.aop.AfterReturningAdvice;

public class LuceneSaveAdvice extends AbstractLuceneSaveInterceptor implements
		AfterReturningAdvice {

	public void afterReturning(Object returnValue, Method method,
			Object[] args, Object target) throws Throwable {
		save(findObject(returnValue, args));
	}
}
