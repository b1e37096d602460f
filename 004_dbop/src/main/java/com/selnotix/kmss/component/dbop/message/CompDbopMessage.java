/*
 * Cluster message announcing a data source change, made of a type string and a settings map that
 * are both fixed at construction.
 */
package com.selnotix.kmss.component.dbop.message;

import com.selnotix.kmss.sys.cluster.interfaces.message.IMessage;

import java.util.Map;

/**
 * 数据源变更的集群消息：消息类型及数据源设置（如 datasource -> 名称）
 */
public class CompDbopMessage implements IMessage {

	private static final long serialVersionUID = -7702311245316472087L;

	private final String messageType;

	/**
	 * Assigned as passed, not copied, so a later change to the caller's map shows through
	 * getSetting.
	 */
	private final Map<String, String> setting;

	public CompDbopMessage(String messageType, Map<String, String> setting) {
		this.messageType = messageType;
		this.setting = setting;
	}

	public String getMessageType() {
		return messageType;
	}

	public Map<String, String> getSetting() {
		return setting;
	}
}
