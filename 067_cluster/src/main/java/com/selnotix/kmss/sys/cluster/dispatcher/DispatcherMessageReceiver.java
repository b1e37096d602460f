/*
 * Adapts an IDispatcher to the receiver interface: incoming DispatcherMessage envelopes are
 * unwrapped before reaching the dispatcher, and other messages pass through as they are.
 */
package com.selnotix.kmss.sys.cluster.dispatcher;

import com.selnotix.kmss.sys.cluster.interfaces.dispatcher.IDispatcher;
import com.selnotix.kmss.sys.cluster.interfaces.message.IMessage;
import com.selnotix.kmss.sys.cluster.interfaces.message.IMessageQueue;
import com.selnotix.kmss.sys.cluster.interfaces.message.IMessageReceiver;

public class DispatcherMessageReceiver implements IMessageReceiver {

	private IDispatcher dispatcher;
	private IMessageQueue queue;

	public DispatcherMessageReceiver(IDispatcher dispatcher) {
		this.dispatcher = dispatcher;
		// The dispatcher's queue is fetched once here and wrapped, so offers through
		// getMessageQueue land in that queue unwrapped.
		queue = new DispatcherMessageQueue(dispatcher.getMessageQueue());
	}

	@Override
	public IMessageQueue getMessageQueue() {
		return queue;
	}

	@Override
	public void receiveMessage(IMessage message) throws Exception {
		if (message instanceof DispatcherMessage) {
			dispatcher.receiveMessage(((DispatcherMessage) message).getMessage());
		} else {
			dispatcher.receiveMessage(message);
		}
	}

}
