/*
 * Remoting exception whose message names the address that could not be reached, as connect to
 * <address> failed. The one-argument form passes a null cause to the two-argument constructor.
 */
package com.selnotix.kmss.sys.lbpm.engine.dispatcher.exception;

import com.selnotix.kmss.sys.cluster.remoting.exception.RemotingException;

/**
 * 
 * @ClassName: RemotingConnectException
 * @Description: 当连接远程地址失败时，抛出此异常
 */
public class RemotingConnectException extends RemotingException {
	
	private static final long serialVersionUID = -2094642777571771111L;
	
	public RemotingConnectException(String address) {
		this(address, null);
	}
	
	public RemotingConnectException(String address, Throwable cause) {
		super(new StringBuilder().append("connect to <").append(address).append("> failed").toString(), cause);
	}
	
}
