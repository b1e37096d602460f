package com.selnotix.kmss.sys.cluster.remoting.exception;

/**
 * No response (or no send permit) arrived within the time allowed.
 */
public class RemotingTimeoutException extends RemotingException {
	private static final long serialVersionUID = 1L;

	public RemotingTimeoutException(String message) {
		super(message);
	}

	public RemotingTimeoutException(String addr, long timeoutMillis, Throwable cause) {
		super(new StringBuilder("wait response on the channel <").append(addr)
				.append("> timeout, ").append(timeoutMillis).append("(ms)").toString(), cause);
	}
}
