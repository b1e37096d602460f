/*
 * Checked exception that pairs a message with an int error code, such as the ErrorCode constants.
 * The two-argument constructor passes a null cause.
 */
package com.selnotix.kmss.kms.common.webservice.exception;

public class KmsInternalException extends Exception {

	private static final long serialVersionUID = 6499742500491608333L;

	private int m_errorCode;

	public KmsInternalException(String errorMessage, int errorCode,
			Throwable cause) {
		super(errorMessage, cause);

		m_errorCode = errorCode;
	}

	public KmsInternalException(String errorMessage, int errorCode) {
		this(errorMessage, errorCode, null);
	}

	public int getErrorCode() {
		return m_errorCode;
	}
}
