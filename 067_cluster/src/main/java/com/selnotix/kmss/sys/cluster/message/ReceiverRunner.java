/*
 * Runs one receiver's messages one at a time on the shared thread pool. excute starts processing
 * when nothing is running and otherwise queues the message on the receiver's queue. run handles
 * its message in its own transaction, then takes the next queued message and resubmits itself. The
 * lock guards runningMessage and the queue together, so a message cannot be queued after run has
 * already found the queue empty.
 */
package com.selnotix.kmss.sys.cluster.message;

import com.selnotix.kmss.sys.cluster.interfaces.message.IMessage;
import com.selnotix.kmss.sys.cluster.interfaces.message.IMessageReceiver;
import com.selnotix.kmss.sys.cluster.util.Logger;
import com.selnotix.kmss.sys.cluster.util.ThreadPoolManager;
import com.selnotix.kmss.util.TransactionUtils;

import java.util.concurrent.locks.ReentrantLock;

import org.springframework.transaction.TransactionStatus;

/**
 * 消息接收器线程。
 */
public class ReceiverRunner implements Runnable {

	/**
	 * 消息接收器。
	 */
	private IMessageReceiver receiver = null;
	
	/**
	 * Lock
	 */
	private ReentrantLock lock = new ReentrantLock();

	/**
	 * 正在处理的消息。
	 */
	private IMessage runningMessage = null;
	
	/**
	 * 构造函数。
	 * @param receiver 消息接收器。
	 */
	public ReceiverRunner(IMessageReceiver receiver) {
		this.receiver = receiver;
	}
	
	/**
	 * 执行消息的处理。
	 * @param message
	 */
	public void excute(IMessage message) {
		// The queue size is read under the lock but logged after unlock. A warning appears once
		// more than 10 messages wait, for example at 11.
		int size = 0;
		lock.lock();
		try {
			if (runningMessage == null) {
				submit(message);
			} else {
				receiver.getMessageQueue().offer(message);
				size = receiver.getMessageQueue().size();
			}
		} catch(Exception ex) {
			Logger.get().error("往群集接收器中增加消息时发生错误", ex);
		} finally {
			lock.unlock();
		}
		if (Logger.get().isWarnEnabled() && (size > 10)) {
			Logger.get().warn(new StringBuilder("消息接收者").append(receiver.getClass().getName())
					.append("的消息队列中，已经有").append(size).append("条消息等待处理！").toString());
		}
	}
	
	/**
	 * 提交消息。
	 * @param message
	 */
	private void submit(IMessage message) {
		ThreadPoolManager manager = ThreadPoolManager.getInstance();
		// If the pool is not started, the message is only logged: runningMessage stays null and
		// the message is not queued.
		if (!manager.isStarted()) {
			Logger.get().warn("处理群集消息的线程池已经被关闭！");
		} else {
			runningMessage = message;
			manager.submit(this);
		}
	}
	
	@Override
	public void run() {
		// The transaction commits on success and rolls back on any exception. The outer finally
		// runs even if beginning the transaction throws, so the next queued message is still
		// scheduled.
		try {
			TransactionStatus transaction = TransactionUtils.beginTransaction();
			try {
				receiver.receiveMessage(runningMessage);
				TransactionUtils.getTransactionManager().commit(transaction);
			} catch (Exception ex) {
				TransactionUtils.getTransactionManager().rollback(transaction);
				Logger.get().error("执行群集接收器的receiveMessage方法时发生错误", ex);
			}
		} finally {
			lock.lock();
			try {
				runningMessage = null;
				IMessage message = receiver.getMessageQueue().poll();
				if (message != null) {
					submit(message);
				}
			} catch (Exception ex) {
				Logger.get().error("安排下一个消息时发生错误", ex);
			} finally {
				lock.unlock();
			}
		}
	}
}
