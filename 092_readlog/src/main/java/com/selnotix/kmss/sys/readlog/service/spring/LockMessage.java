/*
 * Serializable cluster message carrying one flag that says whether a task is running; the no-arg
 * constructor leaves it false.
 */
package com.selnotix.kmss.sys.readlog.service.spring;

import com.selnotix.kmss.sys.cluster.interfaces.message.IMessage;

/**
 * 运行状态同步消息
 */
public class LockMessage implements IMessage { 

	/**
	 * Keep fixed so nodes can deserialize each other's messages.
	 */
	private static final long serialVersionUID = -6853316464519000106L;

	private boolean fdIsRunning = false;

	public LockMessage(boolean fdIsRunning) {

		this.fdIsRunning = fdIsRunning;

	}

	public boolean isFdIsRunning() {
		return fdIsRunning;
	}

	public void setFdIsRunning(boolean fdIsRunning) {
		this.fdIsRunning = fdIsRunning;
	}

	public LockMessage() {

	}
}
