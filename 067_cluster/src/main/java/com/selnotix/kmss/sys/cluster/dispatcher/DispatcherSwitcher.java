/*
 * Runs a cluster-wide dispatcher switch from the node that starts it. startSwitch saves the new
 * dispatcher-to-server map, collects every known server key, then runs two rounds in order: step 1
 * stops non-local dispatchers and step 2 starts local ones. Each round sends one message to all
 * servers and blocks for up to 90 seconds until every server has answered through responseReply,
 * which the message receiver calls. The static switcher field holds the single running switch so
 * that a second one fails, and it is cleared in finally even when a step throws.
 */
package com.selnotix.kmss.sys.cluster.dispatcher;

import com.selnotix.kmss.sys.cluster.exception.DispatcherSwitcherRunningException;
import com.selnotix.kmss.sys.cluster.interfaces.MessageCenter;
import com.selnotix.kmss.sys.cluster.interfaces.message.IMessage;
import com.selnotix.kmss.sys.cluster.model.SysClusterParameter;
import com.selnotix.kmss.sys.cluster.model.SysClusterServer;
import com.selnotix.kmss.sys.cluster.service.ISysClusterDispatcherService;
import com.selnotix.kmss.sys.cluster.service.ISysClusterServerService;
import com.selnotix.kmss.sys.cluster.util.Logger;
import com.selnotix.kmss.util.IDGenerator;
import com.selnotix.kmss.util.SpringBeanUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

public class DispatcherSwitcher {

	private DispatcherSwitcher() {

	}

	/**
	 * 当前生效的切换器，只能有一个，确保不会被多人触发，可能是本机触发，也可能是远程触发
	 */
	private static DispatcherSwitcher switcher;

	/**
	 * 获取当前的支持切换器
	 */
	public static synchronized DispatcherSwitcher getRunningSwitcher() {
		return switcher;
	}

	/**
	 * 首先，当前不许有全体切换的任务。 创建一个新的调度器切换器。
	 */
	private static synchronized void createSwitcher() {
		// Fails at once instead of waiting, so a concurrent startSwitch gets
		// DispatcherSwitcherRunningException.
		if (switcher != null) {
			throw new DispatcherSwitcherRunningException();
		} else {
			switcher = new DispatcherSwitcher();
		}
	}

	/**
	 * 惟一值，用于标记此消息，以防排除干扰
	 */
	private String id = IDGenerator.generateID();

	/**
	 * 当前所有服务器的FdKey
	 */
	private List<String> serverKeys = new ArrayList<String>();

	/**
	 * 锁 ：用于同步流程
	 */
	private ReentrantLock lock = new ReentrantLock();

	/**
	 * 用于wait
	 */
	private Condition waitCondition = lock.newCondition();

	/**
	 * 当前步骤，0：不在执行切换过程，1：停止到任务到其他调度器，2:转移到当前服务器，并启动
	 */
	private int step = 0;

	/**
	 * 当前等待回复的服务器
	 */
	private List<String> waitServers;

	/**
	 * 各步骤定义
	 */
	private static final int STEP_SWITCH_TO_OTHERS = 1;
	private static final int STEP_SWITCH_TO_LOCAL = 2;

	/**
	 * Per-step timeout in milliseconds (90 seconds); after it the step ends even if some servers
	 * have not answered.
	 */
	private static final long MAX_WAIT = 90000l;

	/**
	 * 服务器服务
	 */
	@SuppressWarnings("unchecked")
	private ISysClusterServerService serverService = (ISysClusterServerService) SpringBeanUtil
			.getBean("sysClusterServerService");
	/**
	 * 调度器服务
	 */
	@SuppressWarnings("unchecked")
	private ISysClusterDispatcherService dispatcherService = (ISysClusterDispatcherService) SpringBeanUtil
			.getBean("sysClusterDispatcherService");

	/**
	 * 切换到某一个服务器，本方法会阻塞，直到切换完成。
	 * 
	 * @throws Exception
	 */
	public static void startSwitch(Map<String, List<String>> map)
			throws Exception {
		// An empty map returns before a switcher is created, so nothing is saved or sent.
		if (map.isEmpty()) {
			return;
		}
		createSwitcher();
		try {
			if (Logger.get().isInfoEnabled()) {
				Logger.get().info("正在保存调度器运行节点信息...");
			}
			// Reading the static field without the class lock is fine here: it is the instance
			// this call just created, and only the finally below clears it.
			switcher.init(map);

			if (Logger.get().isInfoEnabled()) {
				Logger.get().info("正在通知所有节点停止非本地调度器...");
			}
			switcher.notifyToStep(STEP_SWITCH_TO_OTHERS);

			if (Logger.get().isInfoEnabled()) {
				Logger.get().info("正在通知所有节点启动本地调度器...");
			}
			switcher.notifyToStep(STEP_SWITCH_TO_LOCAL);

			if (Logger.get().isInfoEnabled()) {
				Logger.get().info("调度器运行节点切换完成");
			}
			switcher.notifyToSuccess();
		} finally {
			synchronized (DispatcherSwitcher.class) {
				switcher = null;
			}
		}
	}

	/**
	 * 初始化切换过程
	 * 
	 * @throws Exception
	 */
	private void init(Map<String, List<String>> map) throws Exception {
		dispatcherService.doSaveDispatcherServerMap(map);
		serverService.doRefreshServer();

		// 获得所有服务器的信息
		List<SysClusterServer> all = SysClusterParameter.getInstance()
				.getAllServers();
		for (SysClusterServer server : all) {
			serverKeys.add(server.getFdKey());
		}
	}

	private void notifyToStep(int toStep) throws Exception {
		lock.lock();

		try {
			// 等待回复的队列
			waitServers = new ArrayList<String>(serverKeys);
			// Set while holding the lock, and responseReply needs the same lock, so a reply that
			// arrives before await releases the lock waits instead of being lost.
			step = toStep;

			// 准备分发消息
			IMessage message = new DispatcherSwitchMessage(step, false,
					SysClusterParameter.getInstance().getLocalServer()
							.getFdKey(), id);
			if (Logger.get().isInfoEnabled()) {
				Logger.get().info("发送消息给：" + waitServers);
			}
			MessageCenter.getInstance().sendToServer(message, waitServers);

			// 等待回复
			waitCondition.await(MAX_WAIT, TimeUnit.MILLISECONDS);

			// await also returns on timeout or a spurious wakeup; in either case unanswered
			// servers are only logged and the step counts as done.
			if (!waitServers.isEmpty()) {
				Logger.get().info(
						"切换调度器时，服务器" + waitServers + "响应超时，直接跳出当前步骤。");
			}
		} finally {
			// Clearing these makes any later reply for this step fail the check in responseReply.
			waitServers = null;
			step = 0;
			lock.unlock();
		}

	}

	/**
	 * Sent after step 2 whether or not any server timed out.
	 */
	private void notifyToSuccess() throws Exception {
		String currServer = SysClusterParameter.getInstance().getLocalServer()
				.getFdKey();
		DispatcherSwitchSuccessMessage msg = new DispatcherSwitchSuccessMessage(
				currServer);
		MessageCenter.getInstance().sendToAll(msg);
	}

	/**
	 * 收到回复
	 */
	public void responseReply(DispatcherSwitchMessage msg) {
		// 消息ID不同
		if (!id.equals(msg.getId())) {
			// A reply carrying another switch's id is rejected before the lock is taken.
			if (Logger.get().isInfoEnabled()) {
				Logger.get().info("消息ID不匹配，本次答复无效。");
			}
			return;
		}
		lock.lock();
		try {
			// 当前执行步骤不同
			if (step != msg.getStep() || waitServers == null) {
				Logger.get().info("当前执行步骤不匹配，本次答复无效。");
				return;
			}

			// Removes one matching key; a duplicate or unknown key changes nothing. For example,
			// with [a, b] a reply from a leaves [b], and only b's reply wakes the waiting thread.
			waitServers.remove(msg.getSrcServer());
			Logger.get().info("节点：“" + msg.getSrcServer() + "”已经答复。");
			if (waitServers.isEmpty()) {
				waitCondition.signalAll();
			}
		} finally {
			lock.unlock();
		}
	}

}
