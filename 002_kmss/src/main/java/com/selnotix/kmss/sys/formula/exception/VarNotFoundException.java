/*
 * Runtime error carrying a formula variable name as the argument of its localized message.
 */
package com.selnotix.kmss.sys.formula.exception;

import com.selnotix.kmss.common.exception.KmssRuntimeException;
import com.selnotix.kmss.util.KmssMessage;

/**
 * 变量未找到
 * 
 */
public class VarNotFoundException extends KmssRuntimeException {
	public VarNotFoundException(String varName){
		super(new KmssMessage("sys-formula:error.varNotFound", varName));
	}
}
