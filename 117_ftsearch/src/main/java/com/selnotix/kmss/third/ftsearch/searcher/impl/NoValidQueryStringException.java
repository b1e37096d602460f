/*
 * FtSearchException subtype in the searcher implementation package, with four constructors: none,
 * message, cause, or message and cause.
 */
package com.selnotix.kmss.third.ftsearch.searcher.impl;

import com.selnotix.kmss.third.ftsearch.FtSearchException;

public class NoValidQueryStringException extends FtSearchException {

	public NoValidQueryStringException() {
		super();
	}

	public NoValidQueryStringException(String message, Throwable cause) {
		super(message, cause);
	}

	public NoValidQueryStringException(String message) {
		super(message);
	}

	public NoValidQueryStringException(Throwable cause) {
		super(cause);
	}

}
