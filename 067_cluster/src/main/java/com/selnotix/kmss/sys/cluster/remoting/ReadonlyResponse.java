package com.selnotix.kmss.sys.cluster.remoting;

import com.selnotix.kmss.sys.cluster.remoting.protocol.Command;

import java.util.concurrent.TimeUnit;

/**
 * Outcome of one async call as handed to InvokeCallback. isSendRequestOK is false on exception or
 * timeout, with getCause holding any exception.
 */
public interface ReadonlyResponse {

	/**
	 * 获取异步调用时捕获的异常
	 * 
	 * @return
	 */
	public Throwable getCause();

	/**
	 * 获取异步调用时获得的应答
	 * 
	 * @return
	 */
	public Command getResponse();

	/**
	 * 获取该应答对应的请求Id
	 */
	public int getIdentity();

	/**
	 * 获取异步请求是否成功发生，一般为true，出现异常或超时为false
	 * 
	 * @return
	 */
	public boolean isSendRequestOK();

	/**
	 * 获取请求超时时间
	 * 
	 * @param unit
	 * @return
	 */
	public long getDuration(TimeUnit unit);

	/**
	 * 获取请求开始时间
	 * 
	 * @param unit
	 * @return
	 */
	public long getBeginTimestamp(TimeUnit unit);
}
