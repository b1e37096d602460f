/*
 * Applies mail settings sent across the cluster. The receiver owns one message queue. When a
 * SysNotifyMessage of the mail-setting-update type arrives, its settings map goes to the
 * "mailSender" Spring bean, and every other message is ignored.
 */
package com.selnotix.kmss.sys.notify.cluster;

import com.selnotix.kmss.sys.cluster.interfaces.message.IMessage;
import com.selnotix.kmss.sys.cluster.interfaces.message.IMessageQueue;
import com.selnotix.kmss.sys.cluster.interfaces.message.IMessageReceiver;
import com.selnotix.kmss.sys.cluster.interfaces.message.UniqueMessageQueue;
import com.selnotix.kmss.sys.notify.service.spring.KmssMailSenderImpl;
import com.selnotix.kmss.util.SpringBeanUtil;

import java.util.Map;

public class SysNotifyMessageReceiver implements IMessageReceiver {
	
	/**
	 * Created once per receiver and returned by every getMessageQueue call.
	 */
	protected IMessageQueue messageQueue = new UniqueMessageQueue();
	
	@Override
	public IMessageQueue getMessageQueue() {
		return messageQueue;
	}
	
	@Override
	public void receiveMessage(IMessage message) throws Exception {
		// Messages of any other class are dropped without an error.
		if (!(message instanceof SysNotifyMessage)) {
			return;
		}
		SysNotifyMessage msg = (SysNotifyMessage) message;
		String messageType = msg.getMessageType();
		Map<String, String> setting = msg.getSetting();
		if (SysNotifyMessageType.NOTIFY_MESSAGE_MAIL_SETTING_UPDATE
				.equals(messageType)) {
			// The cast expects the "mailSender" bean to be a KmssMailSenderImpl, and any other
			// bean type throws ClassCastException.
			KmssMailSenderImpl mailSenderImpl = (KmssMailSenderImpl) SpringBeanUtil.getBean("mailSender");
			mailSenderImpl.updateSetting(setting);
		}
	}
	
}
