package com.selnotix.kmss.framework.spring.event.transaction;

/**
 * 事务信息Object
 *
 */
public interface IEventTransactionStatus {

	/**
	 * 判断该事务状态是否为空
	 */
	public boolean isEmptyStatus();

	/**
	 * 使用其它状态覆盖
	 */
	public void overrideFrom(IEventTransactionStatus running);
}
