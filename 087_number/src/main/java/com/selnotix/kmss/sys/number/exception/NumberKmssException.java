/*
 * Module exception that carries a KmssMessage. The String constructors wrap a message key in a new
 * KmssMessage, and the two-argument forms also keep the underlying cause.
 */
package com.selnotix.kmss.sys.number.exception;

import com.selnotix.kmss.common.exception.KmssException;
import com.selnotix.kmss.util.KmssMessage;

public class NumberKmssException extends KmssException {

	private static final long serialVersionUID = -2011953465808260039L;

	public NumberKmssException(String keyString) {
		super(new KmssMessage(keyString));
	}

	public NumberKmssException(KmssMessage msg) {
		super(msg);
	}

	public NumberKmssException(KmssMessage msg, Throwable cause) {
		super(msg, cause);
	}

	public NumberKmssException(String key, Throwable cause) {
		super(new KmssMessage(key), cause);
	}

}
