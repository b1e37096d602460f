/*
 * Checked exception whose constructors each hand their arguments straight to Exception, so message
 * and cause behave as in the JDK base class.
 */
package com.selnotix.kmss.sys.log.scheduler.exception;

public class ReportDataException extends Exception {

	private static final long serialVersionUID = 1L;

	public ReportDataException() {
		super();
	}

	/**
	 * Passing false for writableStackTrace skips filling in the stack trace; false for
	 * enableSuppression makes addSuppressed do nothing.
	 */
	public ReportDataException(String message, Throwable cause, boolean enableSuppression, boolean writableStackTrace) {
		super(message, cause, enableSuppression, writableStackTrace);
	}

	public ReportDataException(String message, Throwable cause) {
		super(message, cause);
	}

	public ReportDataException(String message) {
		super(message);
	}

	public ReportDataException(Throwable cause) {
		super(cause);
	}

}
