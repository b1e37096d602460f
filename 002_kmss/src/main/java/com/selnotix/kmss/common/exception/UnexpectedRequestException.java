package com.selnotix.kmss.common.exception;

import com.selnotix.kmss.util.KmssMessage;

/**
 * A request that lacks what it needs (such as the record id) or asks what is not allowed.
 */
public class UnexpectedRequestException extends KmssRuntimeException {

	private static final long serialVersionUID = 1L;

	public UnexpectedRequestException() {
		super(new KmssMessage("global.unexpectedRequest"));
	}
}
