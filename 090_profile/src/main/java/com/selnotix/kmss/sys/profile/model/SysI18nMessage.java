/*
 * Cluster message that carries a nested string map to other nodes; SysI18nMessageReceiver only
 * reads the outer keys, as URL prefixes whose local resource cache it drops.
 */
package com.selnotix.kmss.sys.profile.model;

import com.selnotix.kmss.sys.cluster.interfaces.message.IMessage;

import java.util.Map;

/**
 * 国际化集群消息
 */
public class SysI18nMessage implements IMessage {
	private static final long serialVersionUID = 1L;

	public SysI18nMessage(Map<String, Map<String, Map<String, String>>> moduleMap) {
		this.moduleMap=moduleMap;
	}

	/**
	 * May be null; the receiver treats null and empty the same.
	 */
	private Map<String, Map<String, Map<String, String>>> moduleMap;

	public Map<String, Map<String, Map<String, String>>> getModuleMap() {
		return moduleMap;
	}

	public void setModuleMap(Map<String, Map<String, Map<String, String>>> moduleMap) {
		this.moduleMap = moduleMap;
	}
}
