/*
 * Remoting exception whose message names the target, as send request to <addr> failed. The
 * single-argument constructor passes a null cause to the two-argument one.
 */
package com.selnotix.kmss.sys.lbpm.engine.dispatcher.exception;

import com.selnotix.kmss.sys.cluster.remoting.exception.RemotingException;

public class RemotingSendRequestException extends RemotingException {
	
	private static final long serialVersionUID = 8473442202813733345L;
	
	public RemotingSendRequestException(String addr) {
		this(addr, null);
	}
	
	public RemotingSendRequestException(String addr, Throwable cause) {
		super(new StringBuilder().append("send request to <").append(addr).append("> failed").toString(), cause);
	}
	
}
