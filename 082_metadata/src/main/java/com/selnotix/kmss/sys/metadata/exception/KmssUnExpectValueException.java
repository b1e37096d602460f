/*
 * Signals an unexpected value for a named field, passing the field name as the only message
 * parameter, with or without a cause.
 */
package com.selnotix.kmss.sys.metadata.exception;

import com.selnotix.kmss.util.KmssMessage;

/**
 * 异常
 */
public class KmssUnExpectValueException extends KmssUnExpectException {

	public KmssUnExpectValueException(String fieldName) {
		super(new KmssMessage("sys-metadata:unexpectedValue", fieldName));
	}

	public KmssUnExpectValueException(String fieldName, Throwable e) {
		super(new KmssMessage("sys-metadata:unexpectedValue", fieldName), e);
	}
}
