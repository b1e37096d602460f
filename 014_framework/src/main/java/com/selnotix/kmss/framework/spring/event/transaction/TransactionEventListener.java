/*
 * Queues transaction-phase events per thread and runs each one when its phase arrives. It serves
 * both as the listener for the five transaction event classes and as the manager's interceptor.
 * Each new transaction gets a fresh TransactionStatusInfo. execute queues executors ranked after
 * the current phase and runs all others at once. Each phase hook runs the queued executors of its
 * class, conversion runs convert executors until one supplies an exception, and release restores
 * the enclosing transaction's info.
 */
package com.selnotix.kmss.framework.spring.event.transaction;

import com.selnotix.kmss.framework.spring.event.EventExecuteFailureException;
import com.selnotix.kmss.framework.spring.event.interfaces.IEventExecutor;
import com.selnotix.kmss.framework.spring.event.interfaces.IEventListener;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import org.springframework.context.ApplicationEvent;

/**
 * 事务监听器 保留事务的所有状态和事件执行时的顺序和方法。
 * 
 * 
 */
public class TransactionEventListener implements IEventListener,
		IEventTransactionIntercept {

	/**
	 * Holds the info of the innermost new transaction on this thread; it is null outside any
	 * transaction.
	 */
	private final static ThreadLocal<TransactionStatusInfo> statusHolder = new ThreadLocal<TransactionStatusInfo>();

	@Override
	public void execute(IEventExecutor executor) {
		TransactionStatusInfo statusInfo = statusHolder.get();
		// Example: before commit currentOrder is 0, so a commit event (rank 2) is queued; during
		// the commit phase (2) a before-commit event (rank 1) runs at once.
		if (statusInfo != null
				&& getEventOrder(executor) > statusInfo.currentOrder) {
			statusInfo.addToExecutor(executor);
		} else {
			executor.run();
		}
	}

	@Override
	public Collection<Class<? extends ApplicationEvent>> getEventClasses() {
		Collection<Class<? extends ApplicationEvent>> rtnList = new ArrayList<Class<? extends ApplicationEvent>>();
		rtnList.add(EventOfTransactionCommit.class);
		rtnList.add(EventOfTransactionRollBack.class);
		rtnList.add(EventOfTransactionBeforeCommit.class);
		rtnList.add(EventOfTransactionConvertAccessException.class);
		rtnList.add(EventOfTransactionRelease.class);
		return rtnList;
	}

	@Override
	public void beforeEnterTransaction() {
		statusHolder.set(new TransactionStatusInfo());
	}

	@Override
	public void beforeCommitTransaction() throws EventExecuteFailureException{
		this.processExecutors(EventOfTransactionBeforeCommit.class);
	}

	@Override
	public void afterCommitTransaction() {
		this.processExecutors(EventOfTransactionCommit.class);
	}

	@Override
	public void afterRollBackTransaction() {
		this.processExecutors(EventOfTransactionRollBack.class);
	}

	/**
	 * 处理事件响应，各个事件至多仅能被处理一次
	 * 
	 * @param clazz
	 *            待处理的事件类
	 */
	private void processExecutors(Class<? extends ApplicationEvent> clazz) {
		TransactionStatusInfo statusInfo = statusHolder.get();
		if (statusInfo != null) {
			// Setting the phase first sends executors raised while these run to backupExecutors
			// rather than the list being iterated.
			statusInfo.currentOrder = getEventOrder(clazz);
			Iterator<IEventExecutor> it = statusInfo.executors.iterator();
			try {
				while (it.hasNext()) {
					IEventExecutor executor = it.next();
					// Subclasses of the phase event also match; executors that run are not copied
					// to backup, so each runs at most once.
					if (clazz.isAssignableFrom(executor.getEvent().getClass())) {
						executor.run();
					} else {
						statusInfo.backupExecutors.add(executor);
					}
				}
			} finally {
				// If a run throws, the executor that threw is dropped, while the unvisited
				// executors are still kept before the exception propagates.
				while (it.hasNext()) {
					statusInfo.backupExecutors.add(it.next());
				}
				statusInfo.mergeExecutors();
			}
		}
	}

	@Override
	public void releaseTransaction(IEventTransactionStatus oldStatus) {
		this.processExecutors(EventOfTransactionRelease.class);
		// The manager passes the enclosing transaction's info, or null for an outermost
		// transaction, so the thread returns to the outer queue.
		statusHolder.set((TransactionStatusInfo) oldStatus);
	}

	@Override
	public IEventTransactionStatus getStatusInfo() {
		return statusHolder.get();
	}

	private int getEventOrder(IEventExecutor executor) {
		return getEventOrder(executor.getEvent().getClass());
	}

	private int getEventOrder(Class<? extends ApplicationEvent> clazz) {
		// Events that are not transaction events get -1, which never exceeds currentOrder (never
		// below -1), so they always run immediately.
		if (EventOfTransactionBeforeCommit.class.isAssignableFrom(clazz)) {
			return 1;
		} else if (EventOfTransactionCommit.class.isAssignableFrom(clazz)) {
			return 2;
		} else if (EventOfTransactionRollBack.class.isAssignableFrom(clazz)) {
			return 3;
		} else if (EventOfTransactionConvertAccessException.class
				.isAssignableFrom(clazz)) {
			return 4;
		} else if (EventOfTransactionRelease.class.isAssignableFrom(clazz)) {
			return 5;
		} else {
			return -1;
		}
	}

	private class TransactionStatusInfo implements IEventTransactionStatus {

		/**
		 * 当前事务尚未处理完毕的任务
		 */
		private Collection<IEventExecutor> executors = new ArrayList<IEventExecutor>();

		/**
		 * 处理过程中暂存的任务，处理结束时合并回executors
		 */
		private Collection<IEventExecutor> backupExecutors = new ArrayList<IEventExecutor>();

		/**
		 * 当前事务所处的进度，用于自动分类事件顺序。0：未提交
		 */
		private int currentOrder = 0;

		/**
		 * 将事务加入到当前事务具有的事务列表中
		 * 
		 * @param executor
		 *            待加入的事务执行过滤者
		 */
		private void addToExecutor(IEventExecutor executor) {
			// 处理过程中新增的EventExecutor添加到backup中，否则会造成ConcurrentModificationException,
			// 如果是在事务提交前触发事件，那么要等到提交前事件全部结束后，
			// 才会把backup中的内容重新合并到executors
			if (this.currentOrder == 0) {
				executors.add(executor);
			} else {
				backupExecutors.add(executor);
			}

		}

		/**
		 * 在一个组事件结束后必须将新事件加入至事务的缓存中，如果中途修改可能导致ConcurrentModificationException。
		 */
		private void mergeExecutors() {
			// Replacing the list rather than appending to it is what removes the executors that
			// ran; only those parked in backup survive.
			executors.clear();
			executors.addAll(backupExecutors);
			backupExecutors.clear();
		}

		/**
		 * 使用另一个TransactionStatusInfo覆盖原有的信息。
		 * 
		 * @param other
		 *            更新源。
		 */
		@Override
		public void overrideFrom(IEventTransactionStatus other) {
			// Only the other info's main list is appended; its backup list and phase are ignored,
			// and other status types change nothing.
			if (other instanceof TransactionStatusInfo) {
				TransactionStatusInfo info = (TransactionStatusInfo) other;
				executors.addAll(info.executors);
			}
		}

		@Override
		public boolean isEmptyStatus() {
			if (this.executors.size() == 0) {
				return true;
			}
			return false;
		}

	}

	@Override
	public Exception convertAccessException(Exception ex) {
		TransactionStatusInfo statusInfo = statusHolder.get();
		Object o = null;
		if (statusInfo != null) {
			// Before any phase has run, use -1 while converting: executors raised meanwhile are
			// queued exactly as at 0, but parked in the backup list instead of the one iterated.
			int order = statusInfo.currentOrder;
			if (order == 0) {
				statusInfo.currentOrder = -1;
			}
			Iterator<IEventExecutor> it = statusInfo.executors.iterator();
			while (it.hasNext()) {
				IEventExecutor executor = it.next();
				// Convert executors run in list order with the original exception set; the first
				// one to supply a Kmss or DataAccessException result ends the loop.
				if (executor.getEvent() instanceof EventOfTransactionConvertAccessException) {
					EventOfTransactionConvertAccessException event = (EventOfTransactionConvertAccessException) executor
							.getEvent();
					event.setException(ex);
					executor.run();
					if (event.hasKmssException()) {
						o = event.getKmssException();
						break;
					} else if (event.hasDataAccessException()) {
						o = event.getDataAccessException();
						break;
					}
				} else {
					statusInfo.backupExecutors.add(executor);
				}
			}
			// Executors after the break are kept; convert executors that already ran, including
			// the one that supplied the result, are dropped.
			while (it.hasNext()) {
				statusInfo.backupExecutors.add(it.next());
			}
			statusInfo.mergeExecutors();
			statusInfo.currentOrder = order;
		}
		// Returns null when this thread has no transaction info or no responder supplied an
		// exception; the manager then uses its standard translation.
		return (Exception) o;
	}
}
