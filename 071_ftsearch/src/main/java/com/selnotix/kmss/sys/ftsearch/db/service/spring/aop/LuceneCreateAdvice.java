/*
 * After an intercepted method returns with at most one argument, hands the object findObject
 * selects from the return value or arguments to create.
 */
package com.selnotix.kmss.sys.ftsearch.db.service.spring.aop;

import java.lang.reflect.Method;

import org.springframework.aop.AfterReturningAdvice;

public class LuceneCreateAdvice extends AbstractLuceneCreateInterceptor
		implements AfterReturningAdvice {

	public void afterReturning(Object returnValue, Method method,
			Object[] args, Object target) throws Throwable {
		if (args.length > 1) {
			return;
		}
		create(findObject(returnValue, args));
	}
}
