package com.selnotix.kmss.common.exception;

import com.selnotix.kmss.util.KmssMessage;

/**
 * A form property that could not be converted to its model property (or back).
 */
public class FormModelConvertException extends KmssRuntimeException {

	private static final long serialVersionUID = 1L;

	public FormModelConvertException(Throwable cause) {
		super(new KmssMessage("global.formModelConvertError"), cause);
	}

	public FormModelConvertException(String propertyName, Throwable cause) {
		super(new KmssMessage("global.formModelConvertError.property", propertyName), cause);
	}
}
