/*
 * Checked exception holding only a message, so callers must catch it or declare it.
 */
package com.selnotix.kmss.sys.ftsearch.exception;

public class LksException extends Exception {

	public LksException(String msg) {
		super(msg);
	}
}
