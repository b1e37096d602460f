/*
 * A first-in, first-out queue backed by a LinkedList that keeps duplicates; poll returns null when
 * empty, and no method takes a lock.
 */
package com.selnotix.kmss.sys.cluster.interfaces.message;

import java.util.LinkedList;
import java.util.Queue;

/**
 * 简单的消息队列
 */
public class SimpleMessageQueue implements IMessageQueue {

	private Queue<IMessage> queue = new LinkedList<IMessage>();

	@Override
	public void offer(IMessage message) {
		queue.offer(message);
	}

	@Override
	public IMessage poll() {
		return queue.poll();
	}

	@Override
	public int size() {
		return queue.size();
	}

}
