/*
 * Unchecked workflow exception tagged with the ReasonException marker. It is built from a cause
 * alone, or from a message plus cause, both forwarded unchanged.
 */
package com.selnotix.kmss.sys.lbpm.engine.exception;

import com.selnotix.kmss.sys.lbpm.pvm.WorkflowRuntimeException;

/**
 * 通知执行过程中的异常，发生该异常，应该是对应得到通知人无法获取到
 */
public class NotifyRuntimeException extends WorkflowRuntimeException implements ReasonException  {

	private static final long serialVersionUID = -5786872966734713301L;

	public NotifyRuntimeException(Exception ex) {
		super(ex);
	}
	
	public NotifyRuntimeException(String msg, Exception cause) {
        super(msg, cause);
    }
	
	

}
