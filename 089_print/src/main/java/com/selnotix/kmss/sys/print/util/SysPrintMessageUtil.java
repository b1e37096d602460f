/*
 * Receives and sends cluster messages for print data. receiveMessage ignores anything but
 * PrintMessage and hands its model to SysPrintGenerateService.execGenerate. The static sendMessage
 * broadcasts a message to the other nodes through MessageCenter.
 */
package com.selnotix.kmss.sys.print.util;

import com.selnotix.kmss.sys.cluster.interfaces.MessageCenter;
import com.selnotix.kmss.sys.cluster.interfaces.message.IMessage;
import com.selnotix.kmss.sys.cluster.interfaces.message.IMessageQueue;
import com.selnotix.kmss.sys.cluster.interfaces.message.IMessageReceiver;
import com.selnotix.kmss.sys.cluster.interfaces.message.UniqueMessageQueue;
import com.selnotix.kmss.sys.print.service.spring.SysPrintGenerateService;

import java.io.Serializable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SysPrintMessageUtil implements IMessageReceiver, Serializable {

	private static final long serialVersionUID = -3964384134356570322L;

	protected IMessageQueue messageQueue = new UniqueMessageQueue();

	private static final Logger logger = LoggerFactory.getLogger(SysPrintMessageUtil.class);

	@Override
	public IMessageQueue getMessageQueue() {
		return messageQueue;
	}

	@Override
	public void receiveMessage(IMessage message) throws Exception {
		if (!(message instanceof PrintMessage)) {
			return;
		}
		PrintMessage msg = (PrintMessage) message;
		SysPrintGenerateService.execGenerate(msg.getBaseModel());
	}

	/**
	 * 发送集群消息
	 *
	 * @param message
	 */
	public static void sendMessage(IMessage message) {
		// A send failure is only logged, with the exception as text and no stack trace, so the
		// caller carries on.
		try {
			MessageCenter.getInstance().sendToOther(message);
		} catch (Exception e) {
			logger.error("发送集群消息失败:" + e);
		}
	}

}
