/*
 * Concurrency error raised with the version-inconsistency message key; it takes no cause.
 */
package com.selnotix.kmss.component.locker.interfaces;

public class VersionInconsistencyException extends ConcurrencyException {
	
	public VersionInconsistencyException() {
		super("component-locker:exception.version.inconsistency");
	}
}
