/*
 * Provides a bounded, lock-guarded delay queue on an array min-heap ordered by compareTo, so the
 * element that expires first sits at slot 0. Each element stores its own heap slot through
 * setIndex, which lets remove locate and delete any element in O(log n) without scanning. offer
 * rejects once size reaches capacity, and it grows the array toward capacity as needed. take
 * blocks until the head's delay is not positive; one leader thread waits timed on the head while
 * the others wait untimed. ResponseFuture.releaseAll removes a finished future from this queue.
 */
package com.selnotix.kmss.sys.cluster.remoting.netty;

import com.selnotix.kmss.sys.cluster.remoting.util.concurrent.CancelableDelayQueue;
import com.selnotix.kmss.sys.cluster.remoting.util.concurrent.IndexableDelayed;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 基于数组的小顶堆实现的延迟队列。
 * 能实现三个需求：
 * 1、对过期消息顺序处理；
 * 2、fix size的阻塞队列；
 * 3、能删除队列中间元素。
 */
public class SimpleCancelableDelayQueue implements CancelableDelayQueue<IndexableDelayed> {

	private static final TimeUnit NANOSECONDS = TimeUnit.NANOSECONDS;

	private final ReentrantLock lock = new ReentrantLock();

	private final int initSize;

	private final int capacity;

	// 小顶堆数组
	private IndexableDelayed[] queue;

	private int size = 0;

	/**
	 * The thread doing a timed wait on the current head; other takers wait without a timeout until
	 * signalled.
	 */
	private Thread leader = null;

	private final Condition available = lock.newCondition();

	public SimpleCancelableDelayQueue(int initSize, int maxCapacity) {
		// For example, (16, 1000) is accepted, while (0, 10) or (20, 10) throws.
		if (initSize < 1 || initSize > maxCapacity) {
			throw new IllegalArgumentException("The order is 1 <= initSize <= maxSize.");
		}

		this.capacity = maxCapacity;
		this.initSize = initSize;
		initQueue();
	}

	private void setIndex(IndexableDelayed elem, int idx) {
		elem.setIndex(idx);
	}

	private void initQueue() {
		this.queue = new IndexableDelayed[initSize];
	}

	private void siftUp(int i, IndexableDelayed ele) {
		while (i > 0) {
			// Parent slot; for example, slot 5 has parent 2.
			int pre = (i - 1) >>> 1;
			IndexableDelayed preEle = queue[pre];
			// Ties stop here, so an equal element stays below its parent.
			if (ele.compareTo(preEle) >= 0) {
				break;
			}

			queue[i] = preEle;
			setIndex(preEle, i);
			i = pre;
		}

		queue[i] = ele;
		setIndex(ele, i);
	}

	private void siftDown(int i, IndexableDelayed elem) {
		// Only slots below size/2 have children; with size 7, only slots 0 to 2 are examined.
		int half = size >>> 1;
		while (i < half) {
			int child = (i << 1) + 1;
			IndexableDelayed c = queue[child];
			int right = child + 1;
			// Moves toward the smaller child so the heap order holds after the swap.
			if (right < size && c.compareTo(queue[right]) > 0) {
				c = queue[child = right];
			}

			if (elem.compareTo(c) <= 0) {
				break;
			}

			queue[i] = c;
			setIndex(c, i);
			i = child;
		}
		queue[i] = elem;
		setIndex(elem, i);
	}

	private void grow() {
		int oldCapacity = queue.length;
		// Grow by 50% plus
		int newCapacity = oldCapacity + (oldCapacity >> 1) + 1;

		if (capacity < newCapacity) {
			newCapacity = capacity;
		}
		queue = Arrays.copyOf(queue, newCapacity);
	}

	private int indexOf(IndexableDelayed x) {
		if (x != null) {
			int i = x.getIndex();

			// The stored index must point back to this exact object; a stale or foreign index
			// returns -1.
			if (i >= 0 && i < size && queue[i] == x) {
				return i;
			}
		}
		return -1;
	}

	public boolean offer(IndexableDelayed e) {
		if (e == null) {
			throw new NullPointerException();
		}

		final ReentrantLock lock = this.lock;
		lock.lock();
		try {
			int i = size;

			// A full queue rejects instead of blocking; callers must handle false.
			if (i >= capacity) {
				return false;
			}

			if (i >= queue.length) {
				grow();
			}

			size = i + 1;
			if (i == 0) {
				queue[0] = e;
				setIndex(e, 0);
			} else {
				siftUp(i, e);
			}

			// A new earliest deadline invalidates the leader's timed wait, so the leader is reset
			// and one waiter wakes to recompute.
			if (queue[0] == e) {
				leader = null;
				available.signal();
			}
		} finally {
			lock.unlock();
		}

		return true;
	}

	public boolean remove(IndexableDelayed f) {
		ReentrantLock lock = this.lock;
		lock.lock();
		try {
			int i = indexOf(f);
			if (i < 0) {
				return false;
			}

			boolean needWakeup = false;

			if (i == 0) {
				// consumer 只消费队列头元素，所以当删除队列头时才唤醒等待线程
				needWakeup = true;
			}

			// Marks the removed element as no longer queued, so a later remove of it returns
			// false.
			setIndex(queue[i], -1);
			int s = --size;
			IndexableDelayed replacement = queue[s];
			queue[s] = null;
			// The last element fills the hole. It may belong above or below the hole, so it is
			// sifted down and, if it did not move, sifted up. When s equals i, the removed element
			// was the last, and nothing moves.
			if (s != i) {
				siftDown(i, replacement);
				if (queue[i] == replacement) {
					siftUp(i, replacement);
				}
			}

			if (needWakeup) {
				leader = null;
				available.signal();
			}
		} finally {
			lock.unlock();
		}

		return true;
	}

	@Override
	public int size() {
		ReentrantLock lock = this.lock;
		lock.lock();
		try {
			return size;
		} finally {
			lock.unlock();
		}
	}

	public boolean isEmpty() {
		if (size() == 0) {
			return true;
		}

		return false;
	}

	/**
	 * Caller holds the lock, and f must be queue[0]; the last element is moved to the root and
	 * sifted down.
	 */
	private IndexableDelayed doPoll(IndexableDelayed f) {
		int s = --size;
		IndexableDelayed x = queue[s];
		queue[s] = null;
		if (s != 0) {
			siftDown(0, x);
		}
		setIndex(f, -1);
		return f;
	}

	public IndexableDelayed take() throws InterruptedException {
		final ReentrantLock lock = this.lock;
		lock.lockInterruptibly();
		try {
			for (;;) {
				IndexableDelayed first = queue[0];

				if (first == null) {
					available.await();
				} else {
					long delay = first.getDelay(NANOSECONDS);

					if (delay <= 0)
						return doPoll(first);
					first = null; // don't retain ref while waiting

					if (leader != null) {
						available.await();
					} else {
						Thread thisThread = Thread.currentThread();
						leader = thisThread;
						try {
							// Returns early on a signal or a spurious wakeup; the loop rechecks
							// the head and its delay.
							available.awaitNanos(delay);
						} finally {
							if (leader == thisThread) {
								leader = null;
							}
						}
					}
				}
			}
		} finally {
			// Hands leadership to another waiter when elements remain and no thread is timing the
			// head.
			if (leader == null && queue[0] != null) {
				available.signal();
			}
			lock.unlock();
		}
	}

	public void clear() {
		final ReentrantLock lock = this.lock;
		lock.lock();
		try {
			for (int i = 0; i < size; i++) {
				IndexableDelayed t = queue[i];

				if (t != null) {
					queue[i] = null;
					setIndex(t, -1);
				}
			}
			// Shrinks the backing array back to initSize.
			initQueue();

			size = 0;
			leader = null;
			available.signalAll();
		} finally {
			lock.unlock();
		}
	}

	public Object[] toArray() {
		final ReentrantLock lock = this.lock;
		lock.lock();
		try {
			return Arrays.copyOf(queue, size, Object[].class);
		} finally {
			lock.unlock();
		}
	}

	/**
	 * <pre>
	 * Wakes up one waiting thread.
	 * </pre>
	 */
	public void wakeup() {
		final ReentrantLock lock = this.lock;
		lock.lock();
		try {
			available.signal();
		} finally {
			lock.unlock();
		}
	}

	/**
	 * <pre>
	 * 不加锁，结果为近似值。
	 * </pre>
	 */
	@Override
	public int roughRemaining() {
		// Reads size without the lock, so the value can be stale under concurrent offers or
		// removes.
		return capacity - size;
	}

	@Override
	public int capacity() {
		return capacity;
	}

	public String toString() {
		final StringBuilder sb = new StringBuilder("The queue [");

		sb.append("capacity:").append(capacity).append("\r\n");
		sb.append("size:").append(size).append("\r\n");
		sb.append("available:").append(available.toString()).append("\r\n");
		sb.append("leader:").append(leader).append("\r\n");
		sb.append("arr.length:").append(this.queue.length).append("\r\n");
		sb.append("arr.items[").append("\r\n");

		// Walks the whole array, including null slots beyond size, without taking the lock.
		for (IndexableDelayed q : queue) {
			sb.append("\r\n").append(String.valueOf(q));
		}
		sb.append(']').append("\r\n");
		sb.append(']');
		return sb.toString();
	}

	/**
	 * Futures are built in order, so a higher index has a later deadline. Offering from count-1
	 * down to 1 makes each new element the smallest, so it climbs to the root, which exercises the
	 * longest siftUp path. Index 0 is never offered, and null tables and queues keep releaseAll
	 * side effects out of the measurement.
	 */
	public static void main(String[] arg) {
		final int count = 2000000;
		SimpleCancelableDelayQueue qu1 = new SimpleCancelableDelayQueue(count >> 1, count);
		ResponseFuture[] aa = new ResponseFuture[count];

		for (int i = 0; i < count; i++) {
			aa[i] = new ResponseFuture(i, "", 9000L, null, null, null);
		}

		long st = System.currentTimeMillis();
		for (int i = count - 1; i > 0; i--) {
			qu1.offer(aa[i]);
		}

		System.out.println("Q offer performance:" + qu1.size + ", cost:" + (System.currentTimeMillis() - st) + "ms");

		st = System.currentTimeMillis();
		qu1.remove(aa[7777]);
		System.out.println("Q remove single performance: cost:" + (System.currentTimeMillis() - st) + "ms");

		st = System.currentTimeMillis();
		qu1.offer(new ResponseFuture(-1, "", 9000L, null, null, null));
		System.out.println("Q offer single performance: cost:" + (System.currentTimeMillis() - st) + "ms");
		
		qu1.clear();
	}
}
