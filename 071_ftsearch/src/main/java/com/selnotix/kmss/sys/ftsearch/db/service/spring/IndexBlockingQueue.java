/*
 * Bounded queue of index tasks in which offer and poll block instead of failing. offer waits for
 * free space and poll waits for an element, so callers never get false or null. An interrupt
 * during either wait is rethrown as a RuntimeException.
 */
package com.selnotix.kmss.sys.ftsearch.db.service.spring;

import java.util.concurrent.ArrayBlockingQueue;

/**
 * 自定义的阻塞队列，用于存储全文索引的任务
 * 
 */
public class IndexBlockingQueue<T> extends ArrayBlockingQueue<T> {

	private static final long serialVersionUID = -6548665413134293286L;

	public IndexBlockingQueue(int capacity) {
		super(capacity);
	}

	public IndexBlockingQueue(int capacity, boolean fair) {
		super(capacity, fair);
	}

	@Override
	public boolean offer(T e) {
		try {
			super.put(e);
			return true;
		} catch (InterruptedException e1) {
			throw new RuntimeException("offer task error", e1);
		}
	}

	@Override
	public T poll() {
		try {
			return super.take();
		} catch (InterruptedException e) {
			throw new RuntimeException("pull task error", e);
		}
	}

}
