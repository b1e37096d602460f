/*
 * Concurrency error raised with the message key for a failed lock acquisition, optionally wrapping
 * a cause.
 */
package com.selnotix.kmss.component.locker.interfaces;

public class AcquireLockFailException extends ConcurrencyException {
	public AcquireLockFailException() {
		super("component-locker:exception.acquire.fail");
	}
	
	public AcquireLockFailException(Throwable cause) {
		super("component-locker:exception.acquire.fail", cause);
	}
	

}
