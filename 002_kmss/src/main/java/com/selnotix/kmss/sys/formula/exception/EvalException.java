/*
 * Wraps any failure raised while running a formula, using a fixed message key and keeping the
 * cause.
 */
package com.selnotix.kmss.sys.formula.exception;

import com.selnotix.kmss.common.exception.KmssRuntimeException;
import com.selnotix.kmss.util.KmssMessage;

/**
 * 代码执行错误
 * 
 */
public class EvalException extends KmssRuntimeException {
	public EvalException(Throwable e){
		super(new KmssMessage("sys-formula:error.eval"), e);
	}
}
