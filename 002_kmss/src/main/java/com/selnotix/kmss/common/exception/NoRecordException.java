package com.selnotix.kmss.common.exception;

import com.selnotix.kmss.util.KmssMessage;

/**
 * The record asked for does not exist (or is no longer there).
 */
public class NoRecordException extends KmssRuntimeException {

	private static final long serialVersionUID = 1L;

	public NoRecordException() {
		super(new KmssMessage("global.noRecord"));
	}

	public NoRecordException(Throwable cause) {
		super(new KmssMessage("global.noRecord"), cause);
	}
}
