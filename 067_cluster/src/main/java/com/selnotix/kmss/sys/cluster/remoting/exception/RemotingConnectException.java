/*
 * Signals a failed connection to a remote address; both constructors build the message "connect to
 * <address> failed", and the one-argument form passes a null cause.
 */
package com.selnotix.kmss.sys.cluster.remoting.exception;

public class RemotingConnectException extends RemotingException {
    private static final long serialVersionUID = -2094642777571771111L;

    public RemotingConnectException(String address) {
        this(address, null);
    }

    public RemotingConnectException(String address, Throwable cause) {
        super(new StringBuilder("connect to <").append(address).append("> failed").toString(), cause);
    }
}
