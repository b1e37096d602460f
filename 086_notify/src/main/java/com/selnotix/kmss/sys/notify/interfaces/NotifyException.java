/*
 * Checked exception that wraps a cause, uses cause.toString() as its message, and keeps a
 * notify-context string.
 */
package com.selnotix.kmss.sys.notify.interfaces;

public class NotifyException extends Exception {
	private String exceptionNotifyContext;
	public NotifyException(Throwable cause, String notifyContext) {
		// cause must be non-null, because toString is called on it before super runs.
		super(cause.toString(), cause);
		exceptionNotifyContext = notifyContext;
	}
	public String getExceptionNotifyContext() {
		return exceptionNotifyContext;
	}
}
