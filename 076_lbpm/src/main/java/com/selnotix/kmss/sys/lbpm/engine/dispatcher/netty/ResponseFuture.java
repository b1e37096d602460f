package com.selnotix.kmss.sys.lbpm.engine.dispatcher.netty;

import com.selnotix.kmss.sys.lbpm.engine.dispatcher.protocol.Message;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * One request waiting for its response: the caller waits in waitResponse until putResponse (the
 * response, or null on a failed send) or the timeout.
 */
public class ResponseFuture {

	private final int identity;

	private final long timeoutMillis;

	private final CountDownLatch countDownLatch = new CountDownLatch(1);

	private volatile Message response;

	private volatile boolean sendRequestOK = true;

	private volatile Throwable cause;

	public ResponseFuture(int identity, long timeoutMillis) {
		this.identity = identity;
		this.timeoutMillis = timeoutMillis;
	}

	/**
	 * The response, or null when none came within the time.
	 */
	public Message waitResponse(long timeoutMillis) throws InterruptedException {
		this.countDownLatch.await(timeoutMillis, TimeUnit.MILLISECONDS);
		return this.response;
	}

	public void putResponse(Message response) {
		this.response = response;
		this.countDownLatch.countDown();
	}

	public boolean isSendRequestOK() {
		return sendRequestOK;
	}

	public void setSendRequestOK(boolean sendRequestOK) {
		this.sendRequestOK = sendRequestOK;
	}

	public Throwable getCause() {
		return cause;
	}

	public void setCause(Throwable cause) {
		this.cause = cause;
	}

	@Override
	public String toString() {
		return "ResponseFuture [identity=" + identity + ", timeoutMillis=" + timeoutMillis
				+ ", sendRequestOK=" + sendRequestOK + ", response=" + response + ", cause=" + cause + "]";
	}
}
