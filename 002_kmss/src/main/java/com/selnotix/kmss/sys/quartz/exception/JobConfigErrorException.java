/*
 * Unchecked exception that wraps a KmssMessage, optionally with a cause, and passes both to
 * KmssRuntimeException.
 */
package com.selnotix.kmss.sys.quartz.exception;

import com.selnotix.kmss.common.exception.KmssRuntimeException;
import com.selnotix.kmss.util.KmssMessage;

public class JobConfigErrorException extends KmssRuntimeException {
	
	private static final long serialVersionUID = 5615552325372144674L;

	public JobConfigErrorException(KmssMessage message) {
		super(message);
	}
	
	public JobConfigErrorException(KmssMessage message, Throwable e) {
		super(message, e);
	}
}
