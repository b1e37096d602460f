/*
 * Wraps a dispatcher's own queue so envelopes are stored unwrapped: offer casts to
 * DispatcherMessage and throws ClassCastException on any other message, while poll and size
 * delegate directly.
 */
package com.selnotix.kmss.sys.cluster.dispatcher;

import com.selnotix.kmss.sys.cluster.interfaces.message.IMessage;
import com.selnotix.kmss.sys.cluster.interfaces.message.IMessageQueue;

public class DispatcherMessageQueue implements IMessageQueue {

	private IMessageQueue queue;

	public DispatcherMessageQueue(IMessageQueue queue) {
		this.queue = queue;
	}

	@Override
	public void offer(IMessage message) {
		queue.offer(((DispatcherMessage) message).getMessage());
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
