/*
 * RemotingException subtype that carries a caller-supplied message as is, with no cause.
 */
package com.selnotix.kmss.sys.cluster.remoting.exception;

public class RemotingTooMuchRequestException extends RemotingException {
	private static final long serialVersionUID = 8243406307152002938L;

	public RemotingTooMuchRequestException(String message) {
		super(message);
	}
}
