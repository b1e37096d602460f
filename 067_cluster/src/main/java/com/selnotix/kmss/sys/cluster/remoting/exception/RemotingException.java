package com.selnotix.kmss.sys.cluster.remoting.exception;

/**
 * A failure of the remoting layer: connecting, sending, timing out or processing a command.
 */
public class RemotingException extends Exception {
	private static final long serialVersionUID = 1L;

	public RemotingException(String message) {
		super(message);
	}

	public RemotingException(String message, Throwable cause) {
		super(message, cause);
	}
}
