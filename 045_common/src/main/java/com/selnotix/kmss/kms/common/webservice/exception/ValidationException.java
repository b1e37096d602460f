/*
 * Unchecked form of KmsInternalException with the same message, int code and optional cause. It
 * extends RuntimeException, so callers need not declare it.
 */
package com.selnotix.kmss.kms.common.webservice.exception;

public class ValidationException extends RuntimeException {

	private static final long serialVersionUID = -1242457224361786621L;

	private int m_errorCode;

	public ValidationException(String errorMessage, int errorCode,
			Throwable cause) {
		super(errorMessage, cause);
		m_errorCode = errorCode;
	}

	public ValidationException(String errorMessage, int errorCode) {
		this(errorMessage, errorCode, null);
	}

	public int getErrorCode() {
		return m_errorCode;
	}
}
