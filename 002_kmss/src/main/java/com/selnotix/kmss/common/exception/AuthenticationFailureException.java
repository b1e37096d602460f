package com.selnotix.kmss.common.exception;

import com.selnotix.kmss.util.KmssMessage;

/**
 * The current user may not do what was asked; the message key says why.
 */
public class AuthenticationFailureException extends KmssRuntimeException {

	private static final long serialVersionUID = 1L;

	public AuthenticationFailureException(String messageKey) {
		super(new KmssMessage(messageKey));
	}
}
