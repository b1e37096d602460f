/*
 * Signals an unexpected type, carrying the type string as the only message parameter, with or
 * without a cause.
 */
package com.selnotix.kmss.sys.metadata.exception;

import com.selnotix.kmss.util.KmssMessage;

/**
 * 异常
 */
public class KmssUnExpectTypeException extends KmssUnExpectException {

	public KmssUnExpectTypeException(String type) {
		super(new KmssMessage("sys-metadata:unexpectedType", type));
	}

	public KmssUnExpectTypeException(String type, Throwable e) {
		super(new KmssMessage("sys-metadata:unexpectedType", type), e);
	}
}
