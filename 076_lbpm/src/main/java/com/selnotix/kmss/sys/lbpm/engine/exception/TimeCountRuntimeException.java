/*
 * Unchecked WorkflowRuntimeException subtype with no added state. One constructor passes a message
 * plus cause to the superclass; the other passes the cause alone.
 */
package com.selnotix.kmss.sys.lbpm.engine.exception;

import com.selnotix.kmss.sys.lbpm.pvm.WorkflowRuntimeException;

/**
 * 计时器运行时异常类
 */
public class TimeCountRuntimeException extends WorkflowRuntimeException{
	private static final long serialVersionUID = 5270067790015688515L;

	public TimeCountRuntimeException(String message,Exception exception){
        super(message,exception);
    }
    public TimeCountRuntimeException(Exception exception){
        super(exception);
    }
}
