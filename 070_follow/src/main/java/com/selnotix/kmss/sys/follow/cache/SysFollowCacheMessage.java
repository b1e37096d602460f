package com.selnotix.kmss.sys.follow.cache;

import com.selnotix.kmss.sys.cluster.interfaces.message.IMessage;

/**
 * Asks the other cluster nodes to run a static no-argument method of a follow cache class, by its
 * class name and method name.
 */
public class SysFollowCacheMessage implements IMessage {

	private static final long serialVersionUID = 1L;

	private String beanName;

	private String methodName;

	public SysFollowCacheMessage(String beanName, String methodName) {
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
