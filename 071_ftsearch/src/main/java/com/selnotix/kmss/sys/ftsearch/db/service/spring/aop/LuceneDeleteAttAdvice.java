/*
 * Before an intercepted single-argument method runs, removes an index entry: when the first
 * argument is an IBaseModel, the object findObject selects goes to delete.
 */
package com.selnotix.kmss.sys.ftsearch.db.service.spring.aop;

import com.selnotix.kmss.common.model.IBaseModel;

import java.lang.reflect.Method;

import org.springframework.aop.MethodBeforeAdvice;

public class LuceneDeleteAttAdvice extends AbstractLuceneDeleteInterceptor
		implements MethodBeforeAdvice {

	public void before(Method method, Object[] args, Object returnValue)
			throws Throwable {
		if (args.length > 1) {
			return;
		}
		if (!(args[0] instanceof IBaseModel)) {
			return;
		}
		delete(findObject(returnValue, args));
	}
}
