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
		// Only model arguments lead to a delete; the check is on args[0], whatever findObject
		// selects.
		if (!(args[0] instanceof IBaseModel)) {
			return;
		}
		delete(findObject(returnValue, args));
	}
}
