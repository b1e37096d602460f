/*
 * Unchecked exception that wraps whatever exception a query raised. It always uses the same fixed
 * message, so the detail lives only in the wrapped cause.
 */
package com.selnotix.kmss.sys.lbpm.engine.dispatcher.exception;

import org.springframework.core.NestedRuntimeException;

/**
 * 
 * @ClassName: QueryFailureException
 * @Description: 查询异常返回
 */
public class QueryFailureException extends NestedRuntimeException {

	private static final long serialVersionUID = 5730215567965895813L;

	
	public QueryFailureException(Exception ex) {
		super("unexpected exception was raised when doing query operation", ex);
	}
	
}
