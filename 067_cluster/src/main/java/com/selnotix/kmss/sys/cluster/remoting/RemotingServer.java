/*
 * Server-side remoting lifecycle with two additions: binding a RequestProcessor to an integer
 * request code, and exposing the request-processor ExecutorService to outside code.
 */
package com.selnotix.kmss.sys.cluster.remoting;

import com.selnotix.kmss.sys.cluster.remoting.netty.RequestProcessor;

import java.util.concurrent.ExecutorService;

public interface RemotingServer extends Remoting {

	/**
	 * 注册请求处理器
	 * 
	 * @param requestCode
	 * @param requestHandler
	 */
	public void registerProcessor(int requestCode, RequestProcessor requestHandler);

	/**
	 * 提供给外部所使用的事件执行类
	 * 
	 * @return
	 */
	public ExecutorService getRequestProcessorExecutor();
}
