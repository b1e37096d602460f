/*
 * Envelope pairing a routing type with the IMessage to deliver; DispatcherCenterImp builds it per
 * dispatcher, and DispatcherMessageQueue and DispatcherMessageReceiver unwrap it before the
 * dispatcher sees the message.
 */
package com.selnotix.kmss.sys.cluster.dispatcher;

import com.selnotix.kmss.sys.cluster.interfaces.message.IMessage;
import com.selnotix.kmss.sys.cluster.interfaces.message.IMessageInType;

public class DispatcherMessage implements IMessageInType {

	private static final long serialVersionUID = 332166643882873515L;

	public DispatcherMessage(String type, IMessage message) {
		this.type = type;
		this.message = message;
	}

	private String type;

	@Override
	public String getType() {
		return type;
	}

	private IMessage message = null;

	public IMessage getMessage() {
		return this.message;
	}

}
