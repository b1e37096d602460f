package com.selnotix.kmss.sys.cluster.message;

import com.selnotix.kmss.util.SpringBeanUtil;

/**
 * Gives the store of cluster messages that could not be delivered directly (the
 * sysClusterMessageService bean), from which the other servers load them.
 */
public class MessagePersistenceManager {

	private static IMessagePersistence instance;

	public static IMessagePersistence getInstance() {
		if (instance == null) {
			instance = (IMessagePersistence) SpringBeanUtil.getBean("sysClusterMessageService");
		}
		return instance;
	}
}
