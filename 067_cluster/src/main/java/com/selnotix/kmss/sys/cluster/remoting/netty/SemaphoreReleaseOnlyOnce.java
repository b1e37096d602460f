/*
 * Wraps a shared Semaphore so that one holder acquires at most one permit and returns it at most
 * once. holdOnce records a successful acquire and stops further acquires. released is
 * compare-and-set, so concurrent release calls hand back a single permit. release does nothing if
 * nothing was acquired. A null semaphore makes every acquire report false and every release a
 * no-op.
 */
package com.selnotix.kmss.sys.cluster.remoting.netty;

import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public class SemaphoreReleaseOnlyOnce {
	private final AtomicBoolean released = new AtomicBoolean(false);

	private final AtomicBoolean holdOnce = new AtomicBoolean(false);

	private final Semaphore semaphore;

	public SemaphoreReleaseOnlyOnce(Semaphore semaphore) {
		this.semaphore = semaphore;
	}

	public boolean tryAcquire(long timeout, TimeUnit unit) throws InterruptedException {
		boolean tryOnce = false;
		// the holdOnce ensure that release only once
		if (semaphore != null && !holdOnce.get()) {
			tryOnce = semaphore.tryAcquire(timeout, unit);
			if (tryOnce) {
				holdOnce.set(true);
			}
		}

		return tryOnce;
	}
	
	public boolean tryAcquire() {
		boolean tryOnce = false;
		// the holdOnce ensure that release only once
		if (semaphore != null && !holdOnce.get()) {
			tryOnce = semaphore.tryAcquire();
			if (tryOnce) {
				holdOnce.set(true);
			}
		}
		
		return tryOnce;
	}

	public void release() {
		if (semaphore != null && this.holdOnce.get()) {
			if (this.released.compareAndSet(false, true)) {
				semaphore.release();
			}
		}
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("SemaphoreOnce:[")//
		  .append("release=")
		  .append(this.released.get())
		  .append(", holdOnce=")
		  .append(this.holdOnce.get())
		  .append(']');
		return sb.toString();
	}

}
