/*
 * Method interceptor that logs the calling thread's full stack trace at info level before and
 * after each intercepted call, labelled with the configured name. The after-log sits in a finally
 * block, so it appears even when the call throws.
 */
package com.selnotix.kmss.component.locker.service.spring;

import org.aopalliance.intercept.MethodInterceptor;
import org.aopalliance.intercept.MethodInvocation;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DebugMethodInterceptor implements MethodInterceptor {

	private Logger logger = LoggerFactory.getLogger(this.getClass());

	private String name;

	public void setName(String name) {
		this.name = name;
	}

	private void appendThreadStack(StringBuilder sb) {
		// The captured stack also includes the getStackTrace frame and this interceptor's own
		// helper frames.
		StackTraceElement[] stack = Thread.currentThread().getStackTrace();
		for (StackTraceElement trace : stack) {
			sb.append(trace.toString()).append("\n");
		}
	}

	private void logInvock(String type) {
		StringBuilder sb = new StringBuilder(300);
		sb.append(" Interceptor ").append(name).append(" ").append(type)
				.append(" thread stack :\n");
		appendThreadStack(sb);
		logger.info(sb.toString());
	}

	private void logBeforeInvock() {
		logInvock("before invock");
	}

	private void logAfterInvock() {
		logInvock("after invock");
	}

	@Override
	public Object invoke(MethodInvocation method) throws Throwable {
		logBeforeInvock();
		try {
			return method.proceed();
		} finally {
			logAfterInvock();
		}
	}

}
