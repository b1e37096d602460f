/*
 * Runtime error thrown when no function provider supplies a script for the function name it
 * carries.
 */
package com.selnotix.kmss.sys.formula.exception;

import com.selnotix.kmss.common.exception.KmssRuntimeException;
import com.selnotix.kmss.util.KmssMessage;

/**
 * 函数未找到
 * 
 */
public class FuncNotFoundException extends KmssRuntimeException {
	public FuncNotFoundException(String funcName){
		super( new KmssMessage("sys-formula:error.funcNotFound", funcName) );
	}
}
