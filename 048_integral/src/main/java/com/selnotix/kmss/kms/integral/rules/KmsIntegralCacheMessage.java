package com.selnotix.kmss.kms.integral.rules;

import com.selnotix.kmss.sys.cluster.interfaces.message.IMessage;

/**
 * Asks the other cluster nodes to run a static no-argument method of the integral rule cache, by
 * its class name and method name; KmsLogMessageReceiver runs it.
 */
public class KmsIntegralCacheMessage implements IMessage {

	private static final long serialVersionUID = 1L;

	/**
	 * The class name of the cache
	 */
	private String beanName;

	private String methodName;

	public KmsIntegralCacheMessage(String beanName, String methodName) {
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
