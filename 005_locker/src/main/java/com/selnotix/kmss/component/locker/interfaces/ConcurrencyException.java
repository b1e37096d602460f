/*
 * KmssException subtype for lock conflicts; every constructor ends up passing a KmssMessage,
 * optionally with a cause, to the base class.
 */
package com.selnotix.kmss.component.locker.interfaces;

import com.selnotix.kmss.common.exception.KmssException;
import com.selnotix.kmss.util.KmssMessage;

public class ConcurrencyException extends KmssException {

	public ConcurrencyException(KmssMessage msg, Throwable cause) {
		super(msg, cause);
	}

	public ConcurrencyException(KmssMessage msg) {
		super(msg);
	}
	
	
	/**
	 * Wraps the key in a KmssMessage before delegating.
	 */
	public ConcurrencyException(String key, Throwable cause) {
		this(new KmssMessage(key), cause);
	}

	public ConcurrencyException(String key) {
		this(new KmssMessage(key));
	}
}
