package com.selnotix.kmss.sys.ftsearch.db.service.spring.aop;

import com.selnotix.kmss.common.model.IBaseModel;

import java.lang.reflect.Method;

import org.springframework.aop.AfterReturningAdvice;

public class LuceneDeleteAdvice extends AbstractLuceneDeleteInterceptor
		implements AfterReturningAdvice {

	public void afterReturning(Object returnValue, Method method,
			Object[] args, Object target) throws Throwable {
		if (args.length > 1) {
			return;
		}
		// Only models lead to a delete; the check is on the object that findObject selects.
		Object value = findObject(returnValue, args);
		if (!(value instanceof IBaseModel)) {
			return;
		}
		delete(value);
	}
}
