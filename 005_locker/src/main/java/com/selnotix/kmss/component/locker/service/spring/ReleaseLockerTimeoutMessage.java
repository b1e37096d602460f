/*
 * Cluster message carrying the cut-off time that receiving nodes pass to
 * ComponentLockerHolder.clearLockTimeout.
 */
package com.selnotix.kmss.component.locker.service.spring;

import com.selnotix.kmss.sys.cluster.interfaces.message.IMessage;

import java.util.Date;

public class ReleaseLockerTimeoutMessage implements IMessage {

	private static final long serialVersionUID = 1008L;

	private final Date time;

	public Date getTime() {
		return time;
	}

	public ReleaseLockerTimeoutMessage(Date time) {
		this.time = time;
	}

}
