/*
 * Signals that sending a request to an address failed; the message reads "send request to <addr>
 * failed", and the one-argument constructor passes a null cause.
 */
package com.selnotix.kmss.sys.cluster.remoting.exception;

public class RemotingSendRequestException extends RemotingException {
    private static final long serialVersionUID = 8473442202813733345L;

    public RemotingSendRequestException(String addr) {
        this(addr, null);
    }

    public RemotingSendRequestException(String addr, Throwable cause) {
        super(new StringBuilder("send request to <").append(addr).append("> failed").toString(), cause);
    }

}
