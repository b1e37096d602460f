/*
 * Applies soft-delete setting changes that arrive as cluster messages. Each
 * SoftDeleteConfigMessage has its enabled-modules string passed straight to
 * SoftDeletePlugin.resetEnabledModelsMap, so this node's plugin state follows the setting sent by
 * another node.
 */
package com.selnotix.kmss.sys.recycle.cluster;

import com.selnotix.kmss.sys.cluster.interfaces.message.IMessage;
import com.selnotix.kmss.sys.cluster.interfaces.message.IMessageQueue;
import com.selnotix.kmss.sys.cluster.interfaces.message.IMessageReceiver;
import com.selnotix.kmss.sys.cluster.interfaces.message.UniqueMessageQueue;
import com.selnotix.kmss.sys.recycle.plugin.SoftDeletePlugin;

public class SoftDeleteConfigMessageReceiver implements IMessageReceiver {
	protected IMessageQueue messageQueue = new UniqueMessageQueue();

	@Override
	public IMessageQueue getMessageQueue() {
		return messageQueue;
	}

	@Override
	public void receiveMessage(IMessage message) throws Exception {
		// Messages of any other type are dropped silently rather than failing on the cast below.
		if (!(message instanceof SoftDeleteConfigMessage)) {
			return;
		}
		SoftDeleteConfigMessage msg = (SoftDeleteConfigMessage) message;
		String softDeleteConfigEnableModules = msg.getSoftDeleteConfigEnableModules();
		SoftDeletePlugin.resetEnabledModelsMap(softDeleteConfigEnableModules);
	}

}
