/*
 * Exposes the ExceptionNotifyContext describing an exception to report.
 */
package com.selnotix.kmss.sys.lbpm.engine.integrate.notify;

/**
 * 提供异常通知的上下文
 *
 */
public interface ILbpmExceptionNotify {
	
	public ExceptionNotifyContext getExceptionNotifyContext();

}
