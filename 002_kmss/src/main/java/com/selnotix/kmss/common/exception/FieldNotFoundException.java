package com.selnotix.kmss.common.exception;

import com.selnotix.kmss.util.KmssMessage;

/**
 * A property named in a form or model mapping that the class does not have.
 */
public class FieldNotFoundException extends KmssRuntimeException {

	private static final long serialVersionUID = 1L;

	public FieldNotFoundException() {
		super(new KmssMessage("global.fieldNotFound"));
	}

	public FieldNotFoundException(Throwable cause) {
		super(new KmssMessage("global.fieldNotFound"), cause);
	}
}
