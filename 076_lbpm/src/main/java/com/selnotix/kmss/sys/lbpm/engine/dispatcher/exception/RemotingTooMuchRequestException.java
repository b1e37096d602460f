/*
 * Remoting exception carrying only a message; invokeOneway throws it when no permit is free and
 * the caller allowed no wait.
 */
package com.selnotix.kmss.sys.lbpm.engine.dispatcher.exception;

import com.selnotix.kmss.sys.cluster.remoting.exception.RemotingException;

public class RemotingTooMuchRequestException extends RemotingException {
	
	private static final long serialVersionUID = 8243406307152002938L;
	
	public RemotingTooMuchRequestException(String message) {
		super(message);
	}
}
