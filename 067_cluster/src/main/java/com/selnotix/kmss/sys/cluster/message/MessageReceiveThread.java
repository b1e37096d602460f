/*
 * Runs one loop that handles messages for MessageCenterImp. Local messages arrive through
 * addMessage. Up to 200 persisted messages are loaded from storage each refresh interval, or
 * sooner after reloadMessage. Each pass waits on a condition until a message arrives or the
 * interval ends, loads from storage if a load is due, then drains the in-memory queue. Every
 * drained message goes to each receiver registered for its type. Each receiver gets a
 * ReceiverRunner that feeds it through a queue under a lock.
 */
package com.selnotix.kmss.sys.cluster.message;

import com.selnotix.kmss.sys.cluster.interfaces.message.DefaultMessageReceiver;
import com.selnotix.kmss.sys.cluster.interfaces.message.IMessage;
import com.selnotix.kmss.sys.cluster.interfaces.message.IMessageQueue;
import com.selnotix.kmss.sys.cluster.interfaces.message.IMessageReceiver;
import com.selnotix.kmss.sys.cluster.interfaces.message.UniqueMessageQueue;
import com.selnotix.kmss.sys.cluster.model.SysClusterParameter;
import com.selnotix.kmss.sys.cluster.util.AbstractThread;
import com.selnotix.kmss.sys.cluster.util.ConfigFileUtils;
import com.selnotix.kmss.sys.cluster.util.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 消息处理线程，用于从消息队列中及消息存储中加载待处理消息，并调用监听器处理消息
 */
public class MessageReceiveThread extends AbstractThread {

	/**
	 * Milliseconds between storage loads, read from kmss.cluster.messageRefreshTime with 30000
	 * passed as the default.
	 */
	private static final long REFRESH_INTERVAL = ConfigFileUtils
			.getKmssConfigInt("kmss.cluster.messageRefreshTime", 30000);

	private static final int MAX_COUNT_TO_LOAD = 200;

	private LinkedList<IMessage> queue = new LinkedList<IMessage>();

	private long lastLoadMessageTime = System.currentTimeMillis();

	private ReentrantLock lock = new ReentrantLock();

	private Condition waitCondition = lock.newCondition();

	private MessageCenterImp center = null;

	private Map<IMessageReceiver, ReceiverRunner> receiverRunnerMap = new HashMap<IMessageReceiver, MessageReceiveThread.ReceiverRunner>();

	public MessageReceiveThread(MessageCenterImp center) {
		super("ekp_cluster_message");
		this.center = center;
	}

	public void reloadMessage() {
		lock.lock();
		try {
			// A last-load time of 0 makes the next pass see the interval as elapsed, so it loads
			// at once.
			lastLoadMessageTime = 0;
			waitCondition.signalAll();
		} finally {
			lock.unlock();
		}
	}

	public void addMessage(IMessage message) {
		lock.lock();
		try {
			queue.offer(message);
			waitCondition.signalAll();
		} finally {
			lock.unlock();
		}
	}

	@Override
	public void doRun() throws InterruptedException {
		lock.lock();
		try {
			long sleepTime = lastLoadMessageTime + REFRESH_INTERVAL
					- System.currentTimeMillis();
			// Waits only when nothing is queued and a load is not yet due; the extra millisecond
			// puts the wake-up on or after the due time. Example: last load at 10000, interval
			// 30000, now 25000 gives a wait of 5001 ms.
			if (queue.isEmpty() && sleepTime > 0) {
				waitCondition.await(sleepTime + 1, TimeUnit.MILLISECONDS);
			}
		} finally {
			lock.unlock();
		}

		if (System.currentTimeMillis() - lastLoadMessageTime >= REFRESH_INTERVAL) {
			loadMessage();
		}

		if (queue.size() > MAX_COUNT_TO_LOAD) {
			Logger.get().warn(
					new StringBuilder("消息队列池中，已经达到 ").append(queue.size())
							.append(" 条准备处理的消息！").toString());
		}
		while (true) {
			IMessage message = null;
			lock.lock();
			try {
				message = queue.poll();
			} finally {
				lock.unlock();
			}
			if (message == null) {
				break;
			}
			runReceiver(message);
		}
	}

	private void loadMessage() {
		try {
			List<IMessage> messages = null;
			// Marks a load in progress; if reloadMessage resets this to 0 during the load, the
			// check below leaves it at 0 so the next pass loads again.
			lastLoadMessageTime = 1;
			// Storage is read only when the cluster has more than one server; otherwise messages
			// stays null and only the load time is refreshed.
			if (SysClusterParameter.getInstance().getAllServers().size() > 1) {
				messages = MessagePersistenceManager.getInstance()
						.doLoadMessage(MAX_COUNT_TO_LOAD);
				if (Logger.heartbeat().isDebugEnabled()) {
					Logger.heartbeat().debug(
							new StringBuilder("从数据库中载入 ").append(messages.size())
									.append(" 条消息。").toString());
				}
			}

			lock.lock();
			try {
				// The timestamp advances only after a short batch; after a full batch of 200 it
				// stays at 1, so the next pass loads again at once to drain the backlog.
				if (lastLoadMessageTime > 0
						&& (messages == null
								|| messages.size() < MAX_COUNT_TO_LOAD)) {
					lastLoadMessageTime = System.currentTimeMillis();
				}
				if (messages != null && !messages.isEmpty()) {
					queue.addAll(messages);
				}
			} finally {
				lock.unlock();
			}

		} catch (Exception e) {
			Logger.get().error("从数据库加载群集消息时发生错误！", e);
		}
	}

	private void runReceiver(IMessage message) {
		if (message == null)
			return;
		String messageType = null;
		try {
			List<IMessageReceiver> receivers = new ArrayList<IMessageReceiver>(
					center.getReceivers(message));
			for (IMessageReceiver receiver : receivers) {
				// A runner is created once per receiver, keyed by the receiver's equals and
				// hashCode, and kept for the life of the thread.
				ReceiverRunner runner = receiverRunnerMap.get(receiver);
				if (runner == null) {
					runner = new ReceiverRunner(receiver);
					receiverRunnerMap.put(receiver, runner);
				}
				runner.excute(message);
			}
		} catch (Exception e) {
			Logger.get().error(
					new StringBuilder("处理群集消息时发生错误！消息类型：")
							.append(messageType).toString(), e);
		}
	}

	/**
	 * Feeds one receiver through its own queue and lock, so each receiver handles its messages one
	 * at a time.
	 */
	private static class ReceiverRunner {

		private IMessageReceiver receiver;

		private IMessageQueue msgQueue = new UniqueMessageQueue();

		private ReentrantLock lock = new ReentrantLock();

		public ReceiverRunner(IMessageReceiver receiver) {
			super();
			this.receiver = receiver;
			// A DefaultMessageReceiver supplies its own queue, so new messages join the ones it
			// already holds; other receivers keep a private UniqueMessageQueue.
			if (receiver instanceof DefaultMessageReceiver) {
				msgQueue = ((DefaultMessageReceiver) receiver)
						.getMessageQueue();
			}
		}

		public void excute(IMessage message) {
			lock.lock();
			try {
				msgQueue.offer(message);
				// Drains everything queued, not only the new message. If receiveMessage throws,
				// the remaining messages stay queued until the next excute for this receiver.
				while (msgQueue.size() > 0) {
					receiver.receiveMessage(msgQueue.poll());
				}
			} catch (Throwable th) {
				Logger.get().error(
						new StringBuilder("处理群集消息时发生错误！消息类型：")
								.append(message.getClass().getName()).toString(),
						th);
			} finally {
				lock.unlock();
			}
		}
	}
	
}
