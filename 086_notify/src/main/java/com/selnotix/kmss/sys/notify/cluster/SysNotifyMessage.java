/*
 * Cluster message pairing a type string with a string map of settings, both fixed in the
 * constructor and read by receivers through the getters.
 */
package com.selnotix.kmss.sys.notify.cluster;

import com.selnotix.kmss.sys.cluster.interfaces.message.IMessage;

import java.util.Map;

/**
 * 通知模块的集群消息：类型（见SysNotifyMessageType）及其设置数据，如邮件设置的更新。
 */
public class SysNotifyMessage implements IMessage {

	private static final long serialVersionUID = 1L;

	private String messageType;

	private Map<String, String> setting;

	public SysNotifyMessage(String messageType, Map<String, String> setting) {
		this.messageType = messageType;
		// The map reference is kept as passed, not copied, so later changes by the sender remain
		// visible through `getSetting`.
		this.setting = setting;
	}

	public String getMessageType() {
		return messageType;
	}

	public Map<String, String> getSetting() {
		return setting;
	}
}
