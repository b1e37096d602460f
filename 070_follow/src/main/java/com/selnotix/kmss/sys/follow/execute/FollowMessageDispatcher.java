/*
 * Receives cluster messages whose body is a follow log id, loads that log and hands it to a thread
 * pool where the follow message service processes it. start launches the pool and resubmits the
 * logs returned by findLogByTop; stop shuts the pool down. Log lookup and submission run under one
 * lock, while processing itself runs on pool threads.
 */
package com.selnotix.kmss.sys.follow.execute;

import com.selnotix.kmss.sys.cluster.interfaces.dispatcher.IDispatcher;
import com.selnotix.kmss.sys.cluster.interfaces.message.DefaultMessageReceiver;
import com.selnotix.kmss.sys.cluster.interfaces.message.IMessage;
import com.selnotix.kmss.sys.cluster.interfaces.message.SimpleMessage;
import com.selnotix.kmss.sys.follow.model.SysFollowLog;
import com.selnotix.kmss.sys.follow.service.ISysFollowLogService;
import com.selnotix.kmss.sys.follow.util.ThreadPoolManager;
import com.selnotix.kmss.util.ResourceUtil;

import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class FollowMessageDispatcher extends DefaultMessageReceiver implements
		IDispatcher {

	private static Log logger = LogFactory
			.getLog(FollowMessageDispatcher.class);

	/**
	 * Key under which senders address this dispatcher; FollowMessageServiceImp.sendMessage uses
	 * it.
	 */
	public static String FOLLOW_DISPATCHER_KEY = "followMessageDispatcher";

	/**
	 * Shared pool from ThreadPoolManager.getInstance, started by start and shut down by stop.
	 */
	ThreadPoolManager executor = ThreadPoolManager.getInstance();

	/**
	 * 分发中心对监听者进行通知。
	 */
	private IFollowMessageService followMessageService = null;

	public void setFollowMessageService(
			IFollowMessageService followMessageService) {
		this.followMessageService = followMessageService;
	}

	private ISysFollowLogService sysFollowLogService = null;

	public void setSysFollowLogService(
			ISysFollowLogService sysFollowLogService) {
		this.sysFollowLogService = sysFollowLogService;
	}

	@Override
	public void receiveMessage(IMessage message) throws Exception {
		// A message that is not a SimpleMessage fails this cast and the exception leaves
		// receiveMessage; the body is taken as the log id.
		SimpleMessage msg = (SimpleMessage) message;
		dispathTaskWithLock(msg.getBody());
	}

	private final ReentrantLock dispatchLock = new ReentrantLock();

	public void dispathTaskWithLock(String logId) {
		// A message that arrives while another thread holds the lock waits for it and is then
		// dispatched.
		dispatchLock.lock();
		try {
			SysFollowLog log = (SysFollowLog) sysFollowLogService
					.findByPrimaryKey(logId, null, true);
			// If the lookup yields null, the task is still submitted and its run does nothing.
			executor.submit(new TaskRunnable(log));
		} catch (Exception e) {
			logger.error("任务分发失败！", e);
		} finally {
			dispatchLock.unlock();
		}
	}

	private class TaskRunnable implements Runnable {
		private final SysFollowLog log;

		public TaskRunnable(SysFollowLog log) {
			this.log = log;
		}

		@Override
		public void run() {
			long start = System.currentTimeMillis();
			try {
				if (log != null) {
					followMessageService.doTask(log);
					if (logger.isDebugEnabled()) {
						long time = System.currentTimeMillis() - start;
						logger.debug(new StringBuilder("处理完成订阅任务ID：").append(
								log.getFdId()).append("，消耗时间（ms）:").append(time)
								.toString());
					}
				}
			} catch (Throwable e) {
				// Every failure, Errors included, is caught so it does not propagate out of run;
				// it is printed, not logged.
				e.printStackTrace();
			}
		}
	}

	/**
	 * Submits each log from findLogByTop without taking the dispatch lock; it is called only from
	 * start.
	 */
	private void dispatchTask() {
		List<?> list = sysFollowLogService.findLogByTop();
		for (int i = 0; i < list.size(); i++) {
			SysFollowLog log = (SysFollowLog) list.get(i);
			executor.submit(new TaskRunnable(log));
		}
	}

	@Override
	public String getName() {
		return ResourceUtil.getString(
				"sysClusterDispatcher.follow.message.dispatcher",
				"sys-cluster");
	}

	@Override
	public void start() {
		// Logs still stored are ones doTask never reached, since doTask deletes each log it takes.
		executor.start();
		// 分发没有处理完再次挂掉的订阅任务
		dispatchTask();
	}

	@Override
	public void stop() {
		executor.shutdown();
	}
}
