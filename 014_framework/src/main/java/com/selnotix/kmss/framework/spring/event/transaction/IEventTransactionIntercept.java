package com.selnotix.kmss.framework.spring.event.transaction;

import com.selnotix.kmss.framework.spring.event.EventExecuteFailureException;

/**
 * 事务事件拦截器
 *
 */
public interface IEventTransactionIntercept {

	/**
	 * 获取当前事务的状态信息
	 * 
	 * @return transactionStatus
	 */
	public IEventTransactionStatus getStatusInfo();

	/**
	 * 进入事务前的事件
	 */
	public void beforeEnterTransaction();

	/**
	 * 事务提交之前产生的事件
	 */
	public void beforeCommitTransaction() throws EventExecuteFailureException;

	/**
	 * 事务提交之后产生的事件
	 */
	public void afterCommitTransaction();

	/**
	 * 事务回滚之后的事件
	 */
	public void afterRollBackTransaction();

	/**
	 * 事务释放时产生的事件,参数为前一个事务的状态
	 * 
	 * @param oldStatus
	 *            旧事务状态
	 */
	public void releaseTransaction(IEventTransactionStatus oldStatus);

	/**
	 * 进行转换异常
	 * 
	 * @param ex
	 *            异常
	 * @return 转换后的异常，如果实现方没用到该事件响应的能力可以返回空。
	 */
	public Exception convertAccessException(Exception ex);
}
