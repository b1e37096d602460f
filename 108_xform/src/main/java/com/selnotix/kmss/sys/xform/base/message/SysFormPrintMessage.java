/*
 * Cluster message about form printing, carrying a message type (see SysFormPrintMessageType) and a
 * string payload, both sent with the message.
 */
package com.selnotix.kmss.sys.xform.base.message;

import com.selnotix.kmss.sys.cluster.interfaces.message.IMessage;

/**
 * print集群消息: 消息类型(见 SysFormPrintMessageType)及附带的数据
 */
public class SysFormPrintMessage implements IMessage {

	private static final long serialVersionUID = 1L;

	private String messageType;

	private String data;

	/**
	 * Leaves both fields null, to be filled through the setters.
	 */
	public SysFormPrintMessage() {
	}

	public SysFormPrintMessage(String messageType, String data) {
		this.messageType = messageType;
		this.data = data;
	}

	public String getMessageType() {
		return messageType;
	}

	public void setMessageType(String messageType) {
		this.messageType = messageType;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}
}
