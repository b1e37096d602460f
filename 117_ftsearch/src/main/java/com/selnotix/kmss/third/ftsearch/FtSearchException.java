/*
 * Checked exception for full-text search failures; each constructor hands its message and cause
 * straight to Exception.
 */
package com.selnotix.kmss.third.ftsearch;

public class FtSearchException extends Exception {
	public FtSearchException() {
	}

	public FtSearchException(String message, Throwable cause) {
		super(message, cause);
	}

	public FtSearchException(String message) {
		super(message);
	}

	public FtSearchException(Throwable cause) {
		super(cause);
	}
}
