/*
 * Defers transaction-phase events raised inside a transaction and runs them on the calling thread
 * once that phase is reached. beforeEnterTransaction installs a fresh per-thread status, and
 * execute either runs an executor at once or queues it there. The before-commit, commit, rollback
 * and release callbacks each run the queued executors of their own event class and keep the rest
 * for later phases. convertAccessException lets queued converter executors replace an exception.
 * releaseTransaction then puts back the status it is given.
 */
package com.selnotix.kmss.framework.spring.event.transaction;

import com.selnotix.kmss.framework.spring.event.EventExecuteFailureException;
import com.selnotix.kmss.framework.spring.event.interfaces.IEventExecutor;
import com.selnotix.kmss.framework.spring.event.interfaces.IEventListener;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import org.springframework.context.ApplicationEvent;

public class TransactionEventListener implements IEventListener,
		IEventTransactionIntercept {

	/**
	 * Each thread has its own status, so the queues of concurrent transactions never mix; null
	 * means no transaction has been entered on this thread.
	 */
	private static final ThreadLocal<TransactionStatusInfo> statusHolder = new ThreadLocal<TransactionStatusInfo>();

	@Override
	public void execute(IEventExecutor executor) {
		TransactionStatusInfo statusInfo = TransactionEventListener.statusHolder
				.get();
		// Non-transaction events have order -1 and so always run at once, and a transaction event
		// is queued only if its phase comes later than the current one. Example: during commit
		// (order 2), a rollback event (3) is queued while a before-commit event (1) runs
		// immediately.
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
		TransactionEventListener.statusHolder
				.set(new TransactionStatusInfo());
	}

	@Override
	public void beforeCommitTransaction() throws EventExecuteFailureException {
		processExecutors(EventOfTransactionBeforeCommit.class);
	}

	@Override
	public void afterCommitTransaction() {
		processExecutors(EventOfTransactionCommit.class);
	}

	@Override
	public void afterRollBackTransaction() {
		processExecutors(EventOfTransactionRollBack.class);
	}

	private void processExecutors(Class<? extends ApplicationEvent> clazz) {
		TransactionStatusInfo statusInfo = TransactionEventListener.statusHolder
				.get();
		if (statusInfo == null) {
			return;
		}
		// The order stays set after the phase ends, so events of this phase or an earlier one
		// raised later run immediately.
		statusInfo.currentOrder = getEventOrder(clazz);
		Iterator<IEventExecutor> it = statusInfo.executors.iterator();
		try {
			while (it.hasNext()) {
				IEventExecutor executor = it.next();
				// isAssignableFrom also matches subclasses of the phase's event class.
				if (clazz.isAssignableFrom(executor.getEvent().getClass())) {
					executor.run();
				} else {
					statusInfo.backupExecutors.add(executor);
				}
			}
		} finally {
			// Items are left here only when an executor threw; moving them to the backup list
			// keeps later phases' executors from being lost.
			while (it.hasNext()) {
				statusInfo.backupExecutors.add(it.next());
			}
			// Executors of this phase that ran were never put in the backup list, so the merge
			// drops them.
			statusInfo.mergeExecutors();
		}
	}

	@Override
	public void releaseTransaction(IEventTransactionStatus oldStatus) {
		processExecutors(EventOfTransactionRelease.class);
		// The cast requires a status produced by this class or null, and null clears the thread's
		// status.
		TransactionEventListener.statusHolder
				.set((TransactionStatusInfo) oldStatus);
	}

	@Override
	public IEventTransactionStatus getStatusInfo() {
		return TransactionEventListener.statusHolder.get();
	}

	private int getEventOrder(IEventExecutor executor) {
		return getEventOrder(executor.getEvent().getClass());
	}

	// Phase order of a transaction event class; -1 for any other event
	private int getEventOrder(Class<? extends ApplicationEvent> clazz) {
		// The checks run in this order, so a class assignable to more than one phase class gets
		// the lowest number.
		if (EventOfTransactionBeforeCommit.class.isAssignableFrom(clazz)) {
			return 1;
		}
		if (EventOfTransactionCommit.class.isAssignableFrom(clazz)) {
			return 2;

		}
		if (EventOfTransactionRollBack.class.isAssignableFrom(clazz)) {
			return 3;
		}
		if (EventOfTransactionConvertAccessException.class.isAssignableFrom(clazz)) {
			return 4;
		}
		if (EventOfTransactionRelease.class.isAssignableFrom(clazz)) {
			return 5;
		}
		return -1;
	}

	private class TransactionStatusInfo implements IEventTransactionStatus {
		private Collection<IEventExecutor> executors = new ArrayList<IEventExecutor>();
		private Collection<IEventExecutor> backupExecutors = new ArrayList<IEventExecutor>();
		/**
		 * 0 means no phase has run yet, so queued executors go straight into executors; any other
		 * value sends them to backupExecutors until the next merge.
		 */
		private int currentOrder = 0;

		private void addToExecutor(IEventExecutor executor) {
			if (currentOrder == 0) {
				executors.add(executor);
			} else {
				backupExecutors.add(executor);
			}
		}

		private void mergeExecutors() {
			executors.clear();
			executors.addAll(backupExecutors);
			backupExecutors.clear();
		}

		@Override
		public void overrideFrom(IEventTransactionStatus other) {
			// A status of another type is ignored, and only the other status's main list is
			// copied, not its backup list.
			if (other instanceof TransactionEventListener.TransactionStatusInfo) {
				TransactionStatusInfo info = (TransactionStatusInfo) other;
				executors.addAll(info.executors);
			}
		}

		@Override
		public boolean isEmptyStatus() {
			// Only the main list is counted, so backup executors alone leave the status empty.
			if (executors.size() == 0) {
				return true;
			}
			return false;
		}
	}

	@Override
	public Exception convertAccessException(Exception ex) {
		TransactionStatusInfo statusInfo = TransactionEventListener.statusHolder
				.get();
		Object o = null;
		// Without a transaction on this thread nothing is converted and null is returned.
		if (statusInfo == null) {
			return (Exception) o;
		}
		// Before any phase has run, use -1 while converting: executors raised meanwhile are
		// queued exactly as at 0, but parked in the backup list instead of the one iterated.
		int order = statusInfo.currentOrder;
		if (order == 0) {
			statusInfo.currentOrder = -1;
		}
		for (IEventExecutor executor : statusInfo.executors) {
			// A converter that ran is not put back, so each one runs at most once; events of other
			// kinds stay queued.
			if (o != null
					|| !(executor.getEvent() instanceof EventOfTransactionConvertAccessException)) {
				statusInfo.backupExecutors.add(executor);
			} else {
				EventOfTransactionConvertAccessException event = (EventOfTransactionConvertAccessException) executor
						.getEvent();
				event.setException(ex);
				executor.run();
				// The first converter that yields an exception decides; later executors are kept.
				// The Kmss one takes precedence over the data access one.
				if (event.hasKmssException()) {
					o = event.getKmssException();
				} else if (event.hasDataAccessException()) {
					o = event.getDataAccessException();
				}
			}
		}
		statusInfo.mergeExecutors();
		// Restoring the saved order returns execute to the routing it used before the conversion.
		statusInfo.currentOrder = order;
		return (Exception) o;
	}

}
