/*
 * Runtime error for a formula containing a blocked entry, carrying a message key and that entry as
 * its argument.
 */
package com.selnotix.kmss.sys.formula.exception;

import com.selnotix.kmss.common.exception.KmssRuntimeException;
import com.selnotix.kmss.util.KmssMessage;

public class BlackException extends KmssRuntimeException {
	public BlackException(String blackName) {
		super(new KmssMessage("sys-formula:error.blackName", blackName));
	}
	public BlackException(String msg,String blackName) {
		super(new KmssMessage(msg, blackName));
	}
}
