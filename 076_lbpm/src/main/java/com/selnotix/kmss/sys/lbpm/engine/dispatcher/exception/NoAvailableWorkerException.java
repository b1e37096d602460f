/*
 * Checked exception that carries only a caller-supplied message about there being no available
 * worker.
 */
package com.selnotix.kmss.sys.lbpm.engine.dispatcher.exception;

public class NoAvailableWorkerException extends Exception {

	private static final long serialVersionUID = 4045757042356952680L;

	public NoAvailableWorkerException(String message) {
		super(message);
	}
}
