package com.selnotix.kmss.sys.cluster.interfaces;

import com.selnotix.kmss.sys.cluster.dispatcher.DispatcherCenterImp;
import com.selnotix.kmss.sys.cluster.interfaces.message.IMessage;

import java.util.List;

/**
 * 服务器调度中心
 * 
 */
public abstract class DispatcherCenter {
	/**
	 * One DispatcherCenterImp is created when this class loads and is shared by every caller. Any
	 * setup it does in its constructor runs at that moment, on the first thread to touch this
	 * class.
	 */
	private final static DispatcherCenter instance = new DispatcherCenterImp();

	public static DispatcherCenter getInstance() {
		return instance;
	}

	/**
	 * 功能：判断调度任务在本地服务器执行
	 * @param dispatcherKey
	 * @return
	 */
	public abstract boolean isRunOnLocal(String dispatcherKey)
			throws Exception;

	/**
	 * 功能：返回执行调度任务的服务器信息
	 * @param dispatcherKey
	 * @return
	 */
	public abstract String getDispatcherServerKey(String dispatcherKey);

	
	/**
	 * 功能：返回执行调度任务的服务器信息，返回所有的服务器相关信息
	 * @param dispatcherKey
	 * @return
	 */
	public abstract List<String> getDispatcherServerKeys(String dispatcherKey);

	
	/**
	 * 功能：返回本地服务器关键key
	 * @return
	 */
	public abstract String getLocalServerKey();

	
	/**
	 * 功能：前端的发送信息到服务器的调度方
	 * @param message
	 * @param dispatcherKey
	 * @throws Exception
	 */
	public abstract void sendToDispatcher(IMessage message,
			String dispatcherKey) throws Exception;
}
