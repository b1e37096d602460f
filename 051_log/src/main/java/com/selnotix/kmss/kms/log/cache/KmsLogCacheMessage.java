package com.selnotix.kmss.kms.log.cache;

import com.selnotix.kmss.sys.cluster.interfaces.message.IMessage;

/**
 * Asks the other cluster nodes to run a static no-argument method of a cache class, by its class
 * name and method name.
 */
public class KmsLogCacheMessage implements IMessage {

	private static final long serialVersionUID = 1L;

	/**
	 * The class name of the cache
	 */
	private String beanName;

	private String methodName;

	public KmsLogCacheMessage(String beanName, String methodName) {
		this.beanName = beanName;
		this.methodName = methodName;
	}

	public String getBeanName() {
		return beanName;
	}

	public String getMethodName() {
		return methodName;
	}
}
