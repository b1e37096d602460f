/*
 * Receives cluster messages and passes each Md5Message to Md5Cache.update, so this node keeps the
 * newest hash sent by other nodes.
 */
package com.selnotix.kmss.sys.mobile.md5;

import com.selnotix.kmss.sys.cluster.interfaces.message.IMessage;
import com.selnotix.kmss.sys.cluster.interfaces.message.IMessageQueue;
import com.selnotix.kmss.sys.cluster.interfaces.message.IMessageReceiver;
import com.selnotix.kmss.sys.cluster.interfaces.message.UniqueMessageQueue;

public class Md5MessageReceiver implements IMessageReceiver {

	protected IMessageQueue messageQueue = new UniqueMessageQueue();
	
	public IMessageQueue getMessageQueue() {
		return messageQueue;
	}

	public void receiveMessage(IMessage message) throws Exception {
		// Messages of other types are dropped without effect.
		if (!(message instanceof Md5Message)) {
			return;
		}
		Md5Message md5Message = (Md5Message) message;
		Md5Cache.update(md5Message);
	}

}
