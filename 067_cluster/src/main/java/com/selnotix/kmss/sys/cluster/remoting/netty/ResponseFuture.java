/*
 * Tracks one outstanding request by its identity, holding its response or cause, two semaphore
 * permits, and a deadline measured from construction. Completion is a race settled by tryFinish,
 * which flips freeze once, so only one caller gets true. After freeze, setResponse and setCause
 * take effect, while setSendRequestOK is ignored. run then invokes the callback and releaseAll.
 * releaseAll drops the entry from the response table and the timeout queue, releases both permits
 * and opens the latch, so waitResponse returns. As a Delayed, the future sorts in the timeout
 * queue by the time left until beginTimestamp plus the timeout, and getIndex/setIndex record its
 * heap slot.
 */
package com.selnotix.kmss.sys.cluster.remoting.netty;

import com.selnotix.kmss.sys.cluster.remoting.InvokeCallback;
import com.selnotix.kmss.sys.cluster.remoting.ReadonlyResponse;
import com.selnotix.kmss.sys.cluster.remoting.protocol.Command;
import com.selnotix.kmss.sys.cluster.remoting.util.concurrent.IndexableDelayed;

import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Delayed;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

class ResponseFuture implements Runnable, IndexableDelayed,
		ReadonlyResponse {

	private volatile Command response;

	private volatile boolean sendRequestOK = false;

	private volatile Throwable cause;

	private final int identity;

	// in nanos
	private final long timeoutNano;

	private final InvokeCallback callback;

	// in nanos
	private final long beginTimestamp = System.nanoTime();

	// set after race
	private long endTimestamp = beginTimestamp;

	/**
	 * Heap slot assigned by SimpleCancelableDelayQueue; -1 means the future is not in a queue.
	 */
	private int index = -1;

	private final CountDownLatch countDownLatch = new CountDownLatch(1);

	// the permit that allows the send request
	private SemaphoreReleaseOnlyOnce nettyPermit;

	/**
	 * Set exactly once by tryFinish; it gates the setters, run, releaseAll and
	 * submitToPostExecutor.
	 */
	private final AtomicBoolean freeze = new AtomicBoolean(false);

	// the permit that  allows register a request
	private SemaphoreReleaseOnlyOnce blackPermit;
	
	private static final TimeUnit NANOSECONDS = TimeUnit.NANOSECONDS;

	private static final Log logger = LogFactory.getLog(ResponseFuture.class);

	private String targetAddress;

	private final ConcurrentMap<Integer, ResponseFuture> responseTable;

	private final SimpleCancelableDelayQueue timeoutQueue;
	
	// test and set
	private final AtomicBoolean inTimeoutQueue = new AtomicBoolean(false);
	
	public ResponseFuture(int identity, String targetAddress, //
		long timeoutMillis, //
		InvokeCallback invokeCallback, //
		ConcurrentMap<Integer, ResponseFuture> responseTable, //
		SimpleCancelableDelayQueue timeoutQueue) {
		super();
		this.identity = identity;
		this.targetAddress = targetAddress;
		// For example, 9000 ms becomes 9,000,000,000 ns; the deadline is this value plus
		// beginTimestamp.
		this.timeoutNano = NANOSECONDS.convert(timeoutMillis, TimeUnit.MILLISECONDS);
		this.callback = invokeCallback;
		this.responseTable = responseTable;
		this.timeoutQueue = timeoutQueue;
	}

	public boolean isInTimeoutQueue() {
		return this.inTimeoutQueue.get();
	}

	public boolean setInTimeoutQueue() {
		// Only the first caller gets true, so the future is offered to the timeout queue at most
		// once.
		return this.inTimeoutQueue.compareAndSet(false, true);
	}

	public SemaphoreReleaseOnlyOnce getBlackPermit() {
		return blackPermit;
	}

	public void setBlackPermit(SemaphoreReleaseOnlyOnce permit) {
		this.blackPermit = permit;
	}

	/**
	 * Nulling the field makes repeated calls no-ops; the wrapper also guards against a second
	 * semaphore release.
	 */
	void releaseBlackPermit() {
		if (blackPermit != null) {
			blackPermit.release();
			blackPermit = null;
		}
	}

	SemaphoreReleaseOnlyOnce getNettyPermit() {
		return nettyPermit;
	}

	void setNettyPermit(SemaphoreReleaseOnlyOnce semaphoreAsync) {
		this.nettyPermit = semaphoreAsync;
	}

	void releaseNettyPermit() {
		if (nettyPermit != null) {
			nettyPermit.release();
			nettyPermit = null;
		}
	}

	public boolean isFreezed() {
		return freeze.get();
	}

	public Command waitResponse(long timeoutMillis, TimeUnit unit) throws InterruptedException {
		// The first argument is read in the given unit, despite its name. The method returns
		// whatever response is present when the latch opens or the wait expires, which may be
		// null.
		this.countDownLatch.await(NANOSECONDS.convert(timeoutMillis, unit), NANOSECONDS);
		return this.response;
	}

	/**
	 * Unlike setResponse, this stores the response whether or not the future is frozen, and it
	 * opens the latch at once.
	 */
	public void putResponse(final Command response) {
		this.response = response;
		this.countDownLatch.countDown();
	}

	public long getBeginTimestamp(TimeUnit unit) {
		return unit.convert(beginTimestamp, NANOSECONDS);
	}

	public boolean isSendRequestOK() {
		return sendRequestOK;
	}

	public void setSendRequestOK(boolean sendRequestOK) {
		// Once the request has finished, the send state can no longer change.
		if (!isFreezed()) {
			this.sendRequestOK = sendRequestOK;
		} else if (logger.isWarnEnabled()) {
			logger.warn(currentThreadName() + " want to set requestState to a freezed task " + this);
		}
	}

	public long getTimeout(TimeUnit unit) {
		return unit.convert(timeoutNano, NANOSECONDS);
	}

	public InvokeCallback getCallback() {
		return callback;
	}

	public Throwable getCause() {
		return cause;
	}

	public void setCause(Throwable cause) {
		// Calls made before tryFinish has won are silently dropped.
		if (isFreezed()) {
			this.cause = cause;
		}
	}

	public Command getResponse() {
		return response;
	}

	public void setResponse(Command response) {
		if (isFreezed()) {
			this.response = response;
		} else if (logger.isWarnEnabled()) {
			logger.warn(currentThreadName() + " want to setResponse to unready task " + this);
		}
	}

	public String getTargetAddress() {
		return targetAddress;
	}

	@Override
	public int getIdentity() {
		return identity;
	}

	public String toString() {
		return "ResponseFuture [" + "response=" + response //
			+ ", sendRequestOK=" + sendRequestOK //
			+ ", cause=" + cause //
			+ ", identity=" + identity //
			+ ", target=" + targetAddress //
			+ ", timeoutMillis=" + getTimeout(TimeUnit.MILLISECONDS) //
			+ ", invokeCallback=" + callback //
			+ ", beginTimestamp=" + getBeginTimestamp(TimeUnit.MILLISECONDS)//
			+ ", duration=" + getDuration(TimeUnit.MILLISECONDS) //
			+ ", countDownLatch=" + countDownLatch //
			+ ", nettyPermit=" + nettyPermit //
			+ ", blackPermit=" + blackPermit //
			+ "]";
	}

	/**
	 * Callback exceptions are logged and swallowed, and releaseAll sits in finally, so permits and
	 * queue slots are freed even when the callback fails.
	 */
	public void run() {
		if (isFreezed()) {
			try {
				// run callback
				if (this.callback != null) {
					try {
						callback.operationComplete(this);
					} catch (Throwable t) {
						if (logger.isWarnEnabled()) {
							logger.warn(currentThreadName() + " callback exception: ", t);
						}
					}
				}
			} finally {
				releaseAll();
			}
		} else if (logger.isWarnEnabled()) {
			logger.warn(currentThreadName() + " want to execute unready task " + this);
		}
	}

	@Override
	public long getDelay(TimeUnit unit) {
		// Goes negative once the deadline passes. For example, with a 3 s timeout, 1 s after
		// construction this gives about 2 s.
		return (unit.convert(beginTimestamp + timeoutNano, NANOSECONDS) - unit.convert(System.nanoTime(),
				NANOSECONDS));
	}

	/**
	 * Casts to ResponseFuture, so it can only be compared with other futures. The one with less
	 * time left sorts first.
	 */
	public int compareTo(Delayed o) {
		if (equals(o)) {
			return 0;
		}
		
		ResponseFuture other = (ResponseFuture)o;
		
		if (other.getDelay(NANOSECONDS) > getDelay(NANOSECONDS)) {
			return -1;
		} else if (other.getDelay(NANOSECONDS) < getDelay(NANOSECONDS)) {
			return 1;
		} else {
			return 0;
		}
	}

	@Override
	public long getDuration(TimeUnit tu) {
		return tu.convert(endTimestamp - beginTimestamp, NANOSECONDS);
	}

	/**
	 * Does nothing until frozen, so an unfinished future keeps its table entry, queue slot and
	 * permits.
	 */
	void releaseAll() {
		if (!freeze.get()) {
			return;
		}

		// the sequence cannot be changed
		if (responseTable != null) {
			this.responseTable.remove(this.identity);

			if (logger.isDebugEnabled()) {
				logger.debug("remove request from responseTable, id=" + identity);
			}
		}

		if (this.timeoutQueue != null) {
			boolean remove = this.timeoutQueue.remove(this);

			if (logger.isDebugEnabled()) {
				logger.debug("remove request from timeout queue, id=" + identity + " result is:" + remove);
			}
		}

		releaseBlackPermit();
		releaseNettyPermit();
		// let the consumer not block.
		countDownLatch.countDown();
		if (logger.isDebugEnabled()) {
			logger.debug(" after releaseAll, " + this);
		}
	}

	public boolean tryFinish() {
		// Exactly one caller succeeds; it also fixes endTimestamp for getDuration.
		if (freeze.compareAndSet(false, true)) {
			setEndTimestamp();
			return true;
		}
		return false;
	}

	private void setEndTimestamp() {
		endTimestamp = System.nanoTime();
		if (logger.isDebugEnabled()) {
			long duration = endTimestamp - beginTimestamp;
			logger.debug(currentThreadName() + "After " + duration + "ns, there is a result for request "
					+ this.identity);
		}
	}

	/**
	 * Requires a prior successful tryFinish; otherwise it throws IllegalStateException.
	 */
	public void submitToPostExecutor(ExecutorService exe) {
		if (isFreezed()) {
			exe.execute(this);
		} else {
			throw new IllegalStateException("This response future[" + this + "] is not ready to be executed.");
		}
	}

	private final String currentThreadName() {
		return Thread.currentThread().getName() + ": ";
	}

	@Override
	public int getIndex() {
		return this.index;
	}
	
	@Override
	public void setIndex(int idx) {
		this.index = idx;
	}

}
