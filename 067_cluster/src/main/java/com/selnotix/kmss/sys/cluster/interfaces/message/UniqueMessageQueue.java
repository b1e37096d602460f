/*
 * A first-in, first-out queue that drops an offered message when an already queued message has
 * equal field values, so each offer scans the whole queue.
 */
package com.selnotix.kmss.sys.cluster.interfaces.message;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.Queue;

import org.apache.commons.lang.builder.EqualsBuilder;

/**
 * 不重复的消息队列
 */
public class UniqueMessageQueue implements IMessageQueue {

	private Queue<IMessage> queue = new LinkedList<IMessage>();

	@Override
	public void offer(IMessage message) {
		Iterator<IMessage> iterator = queue.iterator();
		while (iterator.hasNext()) {
			IMessage m = iterator.next();
			// Compares field by field through reflection, so two distinct objects with identical
			// fields count as the same and the new one is not added.
			if (EqualsBuilder.reflectionEquals(m, message)) {
				return;
			}
		}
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
