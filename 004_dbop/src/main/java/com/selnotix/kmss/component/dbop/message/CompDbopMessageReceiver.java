/*
 * Applies data source setting changes that arrive as cluster messages. A CompDbopMessage of the
 * RDB-setting-update type makes the local compDbcpService drop its cached pool for the named data
 * source.
 */
package com.selnotix.kmss.component.dbop.message;

import com.selnotix.kmss.component.dbop.service.spring.CompDbcpServiceImp;
import com.selnotix.kmss.sys.cluster.interfaces.message.IMessage;
import com.selnotix.kmss.sys.cluster.interfaces.message.IMessageQueue;
import com.selnotix.kmss.sys.cluster.interfaces.message.IMessageReceiver;
import com.selnotix.kmss.sys.cluster.interfaces.message.UniqueMessageQueue;
import com.selnotix.kmss.util.SpringBeanUtil;

import java.util.Map;

public class CompDbopMessageReceiver implements IMessageReceiver {
	protected IMessageQueue messageQueue = new UniqueMessageQueue();
	@Override
	public IMessageQueue getMessageQueue() {
		return messageQueue;
	}

	@Override
	public void receiveMessage(IMessage message) throws Exception {
		// Other message kinds are ignored silently, and so are CompDbop messages of any other
		// type.
		if (!(message instanceof CompDbopMessage)) {
			return;
		}
		CompDbopMessage msg = (CompDbopMessage) message;
		String messageType = msg.getMessageType();
		Map<String, String> setting = msg.getSetting();
		if (CompDbopMessageType.NOTIFY_MESSAGE_RDB_SETTING_UPDATE.equals(messageType)) {
			// Only checkDataSource is called here, not the service's notifying path, so a received
			// update is not sent on to other nodes again.
			CompDbcpServiceImp compDbcpService = (CompDbcpServiceImp) SpringBeanUtil.getBean("compDbcpService");
			compDbcpService.checkDataSource(setting);
		}
	}
}
