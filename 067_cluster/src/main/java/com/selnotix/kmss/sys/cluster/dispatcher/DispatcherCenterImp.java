/*
 * Starts, stops and routes messages to pluggable dispatchers so that each runs on the cluster
 * servers chosen for it. start() fills dispatcherMap from plugin extensions, lets a type-1 local
 * server seed the stored mapping, loads that mapping, has each DispatcherInfo compute its run
 * servers, and starts the dispatchers whose run list includes this server. Each started dispatcher
 * gets a receiver under its own message type, which sendToDispatcher targets. switchToStop,
 * switchToStart and doRefreshServer share one ReentrantLock and the switchLockTime deadline, so a
 * periodic refresh cannot undo a switch between its two halves.
 */
package com.selnotix.kmss.sys.cluster.dispatcher;

import com.selnotix.kmss.framework.plugin.core.config.IExtension;
import com.selnotix.kmss.framework.service.plugin.Plugin;
import com.selnotix.kmss.sys.cluster.interfaces.DispatcherCenter;
import com.selnotix.kmss.sys.cluster.interfaces.MessageCenter;
import com.selnotix.kmss.sys.cluster.interfaces.dispatcher.IDispatcher;
import com.selnotix.kmss.sys.cluster.interfaces.message.IMessage;
import com.selnotix.kmss.sys.cluster.model.SysClusterParameter;
import com.selnotix.kmss.sys.cluster.model.SysClusterServer;
import com.selnotix.kmss.sys.cluster.service.ISysClusterDispatcherService;
import com.selnotix.kmss.sys.cluster.util.Logger;
import com.selnotix.kmss.sys.cluster.util.MutiJobRunner;
import com.selnotix.kmss.sys.cluster.util.SysClusterConstants;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.TransactionUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

import org.springframework.transaction.TransactionStatus;

public class DispatcherCenterImp extends DispatcherCenter implements SysClusterConstants {

	/**
	 * Read by checkStart; start() sets it after the mapping is loaded and before local dispatchers
	 * start, and stop() clears it before stopping them.
	 */
	private boolean started = false;
	/**
	 * Keyed by each extension's id; filled in start() and cleared in stop(). Its entries are
	 * changed in place on every refresh.
	 */
	private Map<String, DispatcherInfo> dispatcherMap = new HashMap<String, DispatcherInfo>();

	private ISysClusterDispatcherService sysClusterDispatcherService;

	public void start() throws Exception {
		if (started) {
			return;
		}
		// Fetched here, before the steps below, all of which use it.
		sysClusterDispatcherService = (ISysClusterDispatcherService) SpringBeanUtil
				.getBean("sysClusterDispatcherService");
		// Order matters: the map must hold the dispatchers before their keys seed the mapping, and
		// the mapping must be loaded before run servers are computed from it.
		registDispatcherByPlugin();
		initDefalutDispatcherServer();
		reloadDispatcherServerMap();
		MessageCenter.getInstance().registReceiver(DispatcherSwitchMessage.class.getName(),
				new DispatcherSwitchMessageReceiver());
		// Set before local dispatchers start, so checkStart-guarded methods already answer while
		// their start() jobs run.
		started = true;

		// 启动调度器
		startLocalDispatchers(15 * 1000l);

		// 执行一次调度服务器检查
		sysClusterDispatcherService.doCheckDispatcherServer();
	}

	/**
	 * 通过插件注册调度器
	 */
	private void registDispatcherByPlugin() {
		IExtension[] extensions = Plugin.getExtensions("com.selnotix.kmss.sys.cluster", "*", "dispatcher");
		for (IExtension extension : extensions) {
			String dispatcherKey = (String) Plugin.getParamValue(extension, "id");
			IDispatcher dispatcher = (IDispatcher) Plugin.getParamValue(extension, "service");
			Boolean multi = (Boolean) Plugin.getParamValue(extension, "multi");
			if (multi == null) {
				multi = Boolean.FALSE;
			}
			dispatcherMap.put(dispatcherKey, new DispatcherInfo(dispatcherKey, multi, dispatcher));
		}
	}

	/**
	 * 初始化默认的调度服务器
	 *
	 * @throws Exception
	 */
	private void initDefalutDispatcherServer() throws Exception {
		SysClusterServer local = SysClusterParameter.getInstance().getLocalServer();
		// Only a local server whose dispatcher type is 1 calls init, passing every registered
		// dispatcher key and its own key; any other type leaves the stored mapping as it is.
		if (local.getFdDispatcherType().intValue() == 1) {
			sysClusterDispatcherService.init(new ArrayList<String>(dispatcherMap.keySet()), local.getFdKey());
		}
	}

	/**
	 * 读取全部的调度器服务器映射表
	 *
	 * @throws Exception
	 */
	private void reloadDispatcherServerMap() throws Exception {
		Map<String, List<String>> map = sysClusterDispatcherService.loadDispatcherServerMap();
		List<String> serverKeys;
		for (Map.Entry<String, DispatcherInfo> entry : dispatcherMap.entrySet()) {
			serverKeys = map.get(entry.getKey());
			// Dispatchers absent from the mapping get an empty list, so refreshRunServers never
			// reads a null registered list.
			if (serverKeys == null) {
				serverKeys = new ArrayList<String>();
			}
			entry.getValue().setRegServers(serverKeys);
		}
		refreshDispatcherRunServer();
	}

	/**
	 * 刷新调度器运行服务器
	 */
	private void refreshDispatcherRunServer() {
		// Must hold at least one server, because refreshRunServers reads its first element.
		List<SysClusterServer> allServers = SysClusterParameter.getInstance().getAllServers();
		for (DispatcherInfo info : dispatcherMap.values()) {
			info.refreshRunServers(allServers);
			if (Logger.heartbeat().isDebugEnabled()) {
				StringBuffer message = new StringBuffer(info.getName());
				message.append("，注册地址：").append(info.getRegServers());
				message.append("，运行地址：").append(info.getRunServers());
				message.append(info.isStart() ? "，本地已启动" : "，本地未启动");
				Logger.heartbeat().debug(message);
			}
		}
	}

	/**
	 * 关闭非本地服务器的调度器
	 *
	 * @param wait
	 *            超时时间
	 */
	private void stopNotLocalDispatchers(long wait) {
		String serverKey = SysClusterParameter.getInstance().getLocalServer().getFdKey();
		List<DispatcherInfo> dispatchers = new ArrayList<DispatcherInfo>();
		for (DispatcherInfo info : dispatcherMap.values()) {
			// Picks dispatchers whose run list lacks this server; stopDispatchers skips any of
			// them that are not started.
			if (!info.getRunServers().contains(serverKey)) {
				dispatchers.add(info);
			}
		}
		stopDispatchers(dispatchers, wait);
	}

	/**
	 * 启动本地调度器
	 *
	 * @param wait
	 *            超时时间
	 */
	private void startLocalDispatchers(long wait) {
		String serverKey = SysClusterParameter.getInstance().getLocalServer().getFdKey();
		List<DispatcherInfo> dispatchers = new ArrayList<DispatcherInfo>();
		for (DispatcherInfo info : dispatcherMap.values()) {
			// Picks dispatchers whose run list includes this server; startDispatchers skips any
			// that are already started.
			if (info.getRunServers().contains(serverKey)) {
				dispatchers.add(info);
			}
		}
		startDispatchers(dispatchers, wait);
	}

	/**
	 * 批量启动调度器
	 * 
	 * @param dispatchers
	 * @param wait
	 */
	private void startDispatchers(Collection<DispatcherInfo> dispatchers, long wait) {
		MutiJobRunner jobRunner = new MutiJobRunner();
		for (final DispatcherInfo info : dispatchers) {
			// Skipping started dispatchers means a repeated refresh does not start one again until
			// it has been stopped.
			if (info.isStart()) {
				continue;
			}
			info.setStart(true);
			MessageCenter.getInstance().registReceiver(getDispatcherMessageType(info.getKey()),
					new DispatcherMessageReceiver(info.getService()));
			jobRunner.addJob(new Runnable() {
				@Override
				public void run() {
					// Each job wraps service.start() in its own transaction and catches every
					// exception, so one failing dispatcher does not keep the others from starting.
					TransactionStatus status = TransactionUtils.beginTransaction();
					try {
						info.getService().start();
						TransactionUtils.getTransactionManager().commit(status);
						Logger.get().info(new StringBuilder("成功启动调度器：").append(info.getName()).toString());
					} catch (Exception e) {
						TransactionUtils.getTransactionManager().rollback(status);
						Logger.get().error(new StringBuilder("启动调度器").append(info.getName()).append("时发生错误。").toString(), e);
					}
				}
			});
		}
		if (jobRunner.getJobCount() == 0) {
			return;
		}
		// The returned count is reported as dispatchers still starting after wait milliseconds;
		// wait / 1000 turns 15000 into 15 for the message.
		int count = jobRunner.start(wait);
		if (count > 0) {
			if (Logger.get().isDebugEnabled()) {
				Logger.get().debug(new StringBuilder("启动调度器超时（").append(wait / 1000).append("秒），剩余")
						.append(count).append("个调度器仍在启动中").toString());
			}
		}
	}

	/**
	 * 批量停止调度器
	 * 
	 * @param dispatchers
	 * @param wait
	 */
	private void stopDispatchers(Collection<DispatcherInfo> dispatchers, long wait) {
		MutiJobRunner jobRunner = new MutiJobRunner();
		for (final DispatcherInfo info : dispatchers) {
			// Mirrors startDispatchers: the flag is cleared and this dispatcher's message-type
			// receivers are unregistered before service.stop() runs.
			if (!info.isStart()) {
				continue;
			}
			info.setStart(false);
			MessageCenter.getInstance().unregistAllReceiver(getDispatcherMessageType(info.getKey()));
			jobRunner.addJob(new Runnable() {
				@Override
				public void run() {
					TransactionStatus status = TransactionUtils.beginTransaction();
					try {
						info.getService().stop();
						TransactionUtils.getTransactionManager().commit(status);
						Logger.get().info(new StringBuilder("成功停止调度器：").append(info.getName()).toString());
					} catch (Exception e) {
						TransactionUtils.getTransactionManager().rollback(status);
						Logger.get().error(new StringBuilder("停止调度器").append(info.getName()).append("时发生错误。").toString(), e);
					}
				}
			});
		}
		if (jobRunner.getJobCount() == 0) {
			return;
		}
		int count = jobRunner.start(wait);
		if (count > 0) {
			Logger.get().warn(new StringBuilder("停止调度器超时（").append(wait / 1000).append("秒），剩余").append(count)
					.append("个调度器仍在停止中").toString());
		}
	}

	/**
	 * 获取调度器的消息类型
	 *
	 * @param dispatcherKey
	 * @return
	 */
	private String getDispatcherMessageType(String dispatcherKey) {
		// Example: key "x" gives "com.selnotix.kmss.sys.cluster.dispatcher.receiver.x", the type
		// its receiver is registered under.
		return new StringBuilder("com.selnotix.kmss.sys.cluster.dispatcher.receiver.").append(dispatcherKey).toString();
	}

	public void stop() {
		// Cleared first, so guarded methods refuse calls while the dispatchers stop; because the
		// map is cleared afterwards, the next start() reloads the dispatchers from plugins.
		started = false;
		stopDispatchers(dispatcherMap.values(), 15 * 1000l);
		dispatcherMap.clear();
	}

	// ========================提供给外部调用的方法====================================================

	@Override
	public String getLocalServerKey() {
		if (!checkStart()) {
			return null;
		}
		return SysClusterParameter.getInstance().getLocalServer().getFdKey();
	}

	@Override
	public boolean isRunOnLocal(String dispatcherKey) throws Exception {
		if (!checkStart()) {
			return false;
		}
		DispatcherInfo info = dispatcherMap.get(dispatcherKey);
		// Answers whether this server has marked the dispatcher started, not merely whether it is
		// in the run list; an unknown key gives false.
		return info == null ? false : info.isStart();
	}

	@Override
	public String getDispatcherServerKey(String dispatcherKey) {
		List<String> rtn = getDispatcherServerKeys(dispatcherKey);
		// Null when not started, when the key is unknown or when the list is empty; a
		// single-instance dispatcher's run list never holds more than one server.
		return ArrayUtil.isEmpty(rtn) ? null : rtn.get(0);
	}

	@Override
	public List<String> getDispatcherServerKeys(String dispatcherKey) {
		if (!checkStart()) {
			return null;
		}
		DispatcherInfo info = dispatcherMap.get(dispatcherKey);
		return info == null ? null : new ArrayList<String>(info.getRunServers());
	}

	@Override
	public void sendToDispatcher(IMessage message, String dispatcherKey) throws Exception {
		if (!checkStart()) {
			return;
		}
		DispatcherInfo info = dispatcherMap.get(dispatcherKey);
		if (info != null) {
			// The message goes wrapped under the dispatcher's own type to each of its run servers;
			// an unknown key sends nothing and raises no error.
			MessageCenter.getInstance().sendToServer(
					new DispatcherMessage(getDispatcherMessageType(dispatcherKey), message), info.getRunServers());
		}
	}

	// ===================提供给内部的方法======================================================================

	private boolean checkStart() {
		if (started) {
			return true;
		}
		Logger.get().warn("调度器中心尚未启动，不能执行相关操作！");
		return false;
	}

	/**
	 * 获取调度器映射表
	 *
	 * @return
	 */
	public Map<String, DispatcherInfo> getDispatcherMap() {
		return dispatcherMap;
	}

	// =========重新加载调度器相关=====================================

	private ReentrantLock lock = new ReentrantLock();

	/**
	 * 切换期间暂停刷新服务器的截止时间
	 */
	private long switchLockTime = 0;

	/**
	 * 重新加载映射表并停止非本地调度器
	 *
	 * @throws Exception
	 */
	public void switchToStop() throws Exception {
		lock.lock();
		try {
			// Blocks refreshes for 60000 ms: if this is called at time t, doRefreshServer only
			// logs a warning until t + 60000, unless switchToStart resets the deadline to 0
			// sooner.
			switchLockTime = System.currentTimeMillis() + 60000L;
			reloadDispatcherServerMap();
			// Reloading before stopping means the stop decision uses the new mapping;
			// switchToStart must follow to start the dispatchers that now belong here.
			stopNotLocalDispatchers(15 * 1000l);
		} finally {
			lock.unlock();
		}
	}

	/**
	 * 启动本地调度器并解除锁定
	 *
	 */
	public void switchToStart() {
		lock.lock();
		try {
			startLocalDispatchers(15 * 1000l);
			switchLockTime = 0;
		} finally {
			lock.unlock();
		}
	}

	/**
	 * 刷新服务器
	 */
	public void doRefreshServer() {
		// tryLock returns at once when a switch holds the lock, so that refresh is skipped without
		// a warning.
		if (lock.tryLock()) {
			try {
				if (System.currentTimeMillis() > switchLockTime) {
					refreshDispatcherRunServer();
					// Stops before starting, with 2000 ms waits instead of the 15000 ms used by
					// start() and the switch methods.
					stopNotLocalDispatchers(2000l);
					startLocalDispatchers(2000l);
				} else {
					Logger.get().warn(new StringBuilder("调度线程已经锁定至：").append(new Date(switchLockTime)).toString());
				}
			} finally {
				lock.unlock();
			}
		}
	}

}
