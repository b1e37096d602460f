/*
 * Generic base holding a send builder; subclasses dispatch in operate and expose the related
 * ISysNotifyModel.
 */
package com.selnotix.kmss.sys.notify.interfaces;

public abstract class ISysNotifySendOperator<T> {
	protected ISysNotifySendBuilder<T> builder;

	public ISysNotifySendOperator(ISysNotifySendBuilder<T> builder) {
		this.builder = builder;
	}

	// 派发待办行为
	public abstract void operate() throws Exception;

	public abstract ISysNotifyModel getSysNotifyModel();
}
