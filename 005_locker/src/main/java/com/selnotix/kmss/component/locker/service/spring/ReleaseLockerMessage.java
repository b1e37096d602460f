/*
 * Cluster message carrying the id of a lock that each receiving node removes from its
 * ComponentLockerHolder.
 */
package com.selnotix.kmss.component.locker.service.spring;

import com.selnotix.kmss.sys.cluster.interfaces.message.IMessage;

public class ReleaseLockerMessage implements IMessage {

	private static final long serialVersionUID = 1000L;

	private final String lockerId;

	public String getLockerId() {
		return lockerId;
	}

	public ReleaseLockerMessage(String lockerId) {
		this.lockerId = lockerId;
	}

}
