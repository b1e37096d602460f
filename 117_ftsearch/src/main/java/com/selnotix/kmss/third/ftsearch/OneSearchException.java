/*
 * Checked exception that carries a message and an optional cause, both passed unchanged to
 * Exception.
 */
package com.selnotix.kmss.third.ftsearch;

public class OneSearchException  extends Exception {

	public OneSearchException(String message, Throwable cause) {
		super(message, cause);
	}

	public OneSearchException(String message) {
		super(message);
	}

}
