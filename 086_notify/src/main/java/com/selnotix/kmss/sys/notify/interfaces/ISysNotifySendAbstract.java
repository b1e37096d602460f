/*
 * Base for send strategies; each subclass implements send using the operator passed to the
 * constructor.
 */
package com.selnotix.kmss.sys.notify.interfaces;

public abstract class ISysNotifySendAbstract {
	protected ISysNotifySendOperator sysNotifySendOperator;

	public ISysNotifySendAbstract(ISysNotifySendOperator operator) {
		this.sysNotifySendOperator = operator;
	}

	public abstract void send() throws Exception;
}
