/*
 * Extends Spring's Hibernate transaction manager so that each new transaction reports to an
 * IEventTransactionIntercept: on entry, before and after commit, after rollback, on release, and
 * while translating Hibernate exceptions. newTransactionStatus wraps the status of each new
 * transaction and pushes a CallBackInfo onto a per-thread chain. doCommit and doRollback fire the
 * phase hooks. The wrapper's setCompleted pops the chain and calls releaseTransaction with the
 * status saved for the enclosing transaction.
 */
package com.selnotix.kmss.framework.spring.event.transaction;

import com.selnotix.kmss.framework.spring.event.EventExecuteFailureException;

import org.hibernate.HibernateException;
import org.hibernate.SessionFactory;
import org.springframework.dao.DataAccessException;
import org.springframework.orm.hibernate5.HibernateTransactionManager;
import org.springframework.transaction.TransactionDefinition;
import org.springframework.transaction.TransactionException;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.CallbackPreferringPlatformTransactionManager;
import org.springframework.transaction.support.DefaultTransactionStatus;
import org.springframework.transaction.support.TransactionCallback;

/**
 * 用于扩展标准hibernate事务管理器和事件的支持。
 * 
 * 
 */
public class HibernateTransactionManagerSupport extends
		HibernateTransactionManager implements
		CallbackPreferringPlatformTransactionManager {

	/**
	 * Holds the innermost CallBackInfo for this thread; each one links to the enclosing new
	 * transaction's info through oldCallBackInfo, so the chain follows the nesting of
	 * transactions.
	 */
	private final static ThreadLocal<CallBackInfo> callBackInfoHolder = new ThreadLocal<CallBackInfo>();

	/**
	 * Starts as a no-op interceptor whose hooks do nothing and whose queries return null, until
	 * setTransactionIntercept replaces it.
	 */
	private IEventTransactionIntercept transactionIntercept = new DefaultTransactionIntercept();

	public HibernateTransactionManagerSupport() {
		super();
	}

	public HibernateTransactionManagerSupport(SessionFactory sessionFactory) {
		super(sessionFactory);
	}

	/**
	 * 在事务中执行回调
	 * 
	 * @see CallbackPreferringPlatformTransactionManager#execute(TransactionDefinition,
	 *      TransactionCallback)
	 */
	@Override
	public Object execute(TransactionDefinition definition,
			TransactionCallback callback) throws TransactionException,
			RuntimeException {

		Object result = null;
		TransactionStatus status = getTransaction(definition);
		try {
			result = callback.doInTransaction(status);
		} catch (RuntimeException ex) {
			rollbackTransaction(status, ex);
			throw ex;
		} catch (Error err) {
			rollbackTransaction(status, err);
			throw err;
		}
		commit(status);
		return result;

	}

	/**
	 * 事务回滚时多等级的错误处理
	 * 
	 * @param status
	 *            事务状态
	 * @param ex
	 *            异常
	 */
	private void rollbackTransaction(TransactionStatus status, Throwable ex) {
		// If the rollback itself fails, the application exception is only logged, and the rollback
		// failure is thrown in its place.
		try {
			rollback(status);
		} catch (RuntimeException ex2) {
			logger.error("Application exception overridden by rollback exception",
					ex);
			throw ex2;
		} catch (Error err) {
			logger.error("Application exception overridden by rollback error",
					ex);
			throw err;
		}
	}

	/**
	 * 进入新事务前的通知方法
	 * 
	 * @return 绑定到当前线程的回调信息
	 */
	private CallBackInfo createCallBackInfoIfNecessary() {
		// Reads the enclosing transaction's interceptor status before beforeEnterTransaction
		// replaces it; a failure here is only logged, and the info is still created, possibly with
		// a null old status.
		IEventTransactionStatus oldStatus = null;
		try {
			oldStatus = transactionIntercept.getStatusInfo();
			transactionIntercept.beforeEnterTransaction();
		} catch (Throwable ex) {
			logger.error("执行进入事务事件出现异常", ex);
		}
		// The constructor binds the info to this thread and stores oldStatus on the enclosing
		// info, where release looks for it.
		return new CallBackInfo(oldStatus);
	}

	/**
	 * 增加在DoCommit中调用beforeCommit和afterCommit， 参考Pattern -- Template Method
	 */
	@Override
	protected void doCommit(DefaultTransactionStatus status) {

		// An EventExecuteFailureException from the before-commit hook is logged and rethrown
		// before super.doCommit runs, so the database commit does not happen; other exceptions
		// pass through without being logged.
		try {
			transactionIntercept.beforeCommitTransaction();
		} catch (EventExecuteFailureException ex) {
			logger.error("执行事务提交前事件出现异常", ex.getCause());
			throw ex;
		}

		super.doCommit(status);

		// Failures of after-commit listeners are only logged, since the commit already happened;
		// the finally block stops this info's status from bubbling upward.
		try {
			transactionIntercept.afterCommitTransaction();
		} catch (Throwable ex) {
			logger.error("执行事务提交事件出现异常", ex);
		} finally {
			markCallBackStatus();
		}

	}

	@Override
	protected void doRollback(DefaultTransactionStatus status) {
		// Follows the same order as commit: roll back first, then run the rollback listeners and
		// only log their failures, then stop bubbling.
		super.doRollback(status);
		try {
			transactionIntercept.afterRollBackTransaction();
		} catch (Throwable ex) {
			logger.error("执行事务回滚事件出现异常", ex);
		} finally {
			markCallBackStatus();
		}
	}

	/**
	 * 标记当前回调已完成提交或回滚，其状态不再向上层事务冒泡
	 */
	private void markCallBackStatus() {
		// The innermost info on the thread is the transaction now completing, because it is popped
		// only later, in setCompleted.
		CallBackInfo cbInfo = callBackInfoHolder.get();
		if (cbInfo != null) {
			cbInfo.isBubble = false;
		}
	}

	/**
	 * 释放此线程的事务，并且保留可延续执行的线程内部事件
	 * 
	 * @param cbInfo
	 *            当前事务的回调信息
	 */
	private void cleanupCallBackInfo(CallBackInfo cbInfo) {
		// Pops the chain first, so getEventStatus then returns the enclosing info's status, i.e.
		// the interceptor status saved when this transaction began, or null for an outermost
		// transaction.
		cbInfo.restoreThreadLocalStatus();
		try {
			transactionIntercept.releaseTransaction(getEventStatus());
		} catch (Throwable ex) {
			logger.error("释放事务时出现异常", ex);
		}
	}

	/**
	 * 获取事务信息
	 * 
	 * @return IEventTransactionStatus 或NULL 如果当前线程没有回调信息
	 */
	private IEventTransactionStatus getEventStatus() {
		CallBackInfo cbInfo = callBackInfoHolder.get();
		return (cbInfo == null) ? null : cbInfo.status;
	}

	/**
	 * 当前线程最内层的新事务的定义，不在事务中时为null
	 */
	public static TransactionDefinition getBeginTransaction() {
		CallBackInfo cbInfo = callBackInfoHolder.get();
		return cbInfo == null ? null : cbInfo.definition;
	}

	/**
	 * 设置事件拦截器
	 * 
	 * @param transactionIntercept
	 *            事件拦截器
	 */
	public void setTransactionIntercept(
			IEventTransactionIntercept transactionIntercept) {
		this.transactionIntercept = transactionIntercept;
	}

	/**
	 * 重载newTransactionStatus 融入callBackInfo
	 * 
	 * @return 新事务时返回携带回调信息的事务状态，否则返回原状态
	 * @see AbstractPlatformTransactionManager#newTransactionStatus(TransactionDefinition,
	 *      Object,
	 *      boolean, boolean, boolean, Object)
	 */
	@Override
	protected DefaultTransactionStatus newTransactionStatus(
			TransactionDefinition definition, Object transaction,
			boolean newTransaction, boolean newSynchronization, boolean debug,
			Object suspendedResources) {
		DefaultTransactionStatus def = super.newTransactionStatus(definition,
				transaction, newTransaction, newSynchronization, debug,
				suspendedResources);

		// Only new transactions get callback info; a participating status is returned unwrapped
		// and never triggers beforeEnterTransaction.
		if (def.isNewTransaction()) {
			CallBackInfo cbInfo = createCallBackInfoIfNecessary();
			cbInfo.definition = definition;
			return new EventTransactionStatus(def, cbInfo);
		}

		return def;
	}

	/**
	 * 重载数据库异常转换，先交由事务拦截器转换.
	 * 
	 * @param ex
	 *            查询中出现的数据库异常
	 * @see HibernateTransactionManager#convertHibernateAccessException(HibernateException)
	 */
	@Override
	protected DataAccessException convertHibernateAccessException(
			HibernateException ex) {
		// Example: the default interceptor returns null, so the else branch uses the standard
		// translation; a returned RuntimeException that is not a DataAccessException is thrown
		// directly, and a returned checked exception is ignored.
		Exception exception = transactionIntercept.convertAccessException(ex);

		if (exception instanceof DataAccessException) {
			return (DataAccessException) exception;
		} else if (exception instanceof RuntimeException) {
			throw (RuntimeException) exception;
		} else {
			return super.convertHibernateAccessException(ex);
		}

	}

	/**
	 * 携带回调信息的事务状态，基于源DefaultTransactionStatus构建。
	 * 
	 * 
	 */
	private class EventTransactionStatus extends DefaultTransactionStatus {

		private CallBackInfo cbInfo;

		/**
		 * 使用源DefaultTransactionStatus构建实例
		 * 
		 * @param sourceStatus
		 *            源状态信息
		 */
		public EventTransactionStatus(DefaultTransactionStatus sourceStatus,
				CallBackInfo cbInfo) {
			super(sourceStatus.getTransaction(), sourceStatus
					.isNewTransaction(), sourceStatus.isNewSynchronization(),
					sourceStatus.isReadOnly(), sourceStatus.isDebug(),
					sourceStatus.getSuspendedResources());
			this.cbInfo = cbInfo;
		}

		/**
		 * 事务完成时清理回调信息
		 * 
		 * @see org.springframework.transaction.support.DefaultTransactionStatus#setCompleted()
		 */
		@Override
		public void setCompleted() {
			// Spring marks a status completed during its cleanup after commit or rollback, so
			// release handling runs after the commit or rollback hooks.
			super.setCompleted();
			cleanupCallBackInfo(cbInfo);
		}
	}

	/**
	 * 回调信息
	 * 须要ThreadLocal的支持
	 * 
	 * 
	 */
	private class CallBackInfo {
		private IEventTransactionStatus status = null;

		private TransactionDefinition definition = null;

		/**
		 * Cleared once this manager commits or rolls back the transaction; while it stays true,
		 * completion hands this transaction's pending status up to the enclosing info.
		 */
		private boolean isBubble = true;

		private CallBackInfo oldCallBackInfo = null;

		public CallBackInfo(IEventTransactionStatus oldStatus) {
			bindToThread();
			if (oldCallBackInfo != null) {
				oldCallBackInfo.status = oldStatus;
			}
		}

		/**
		 * 关联当前线程
		 */
		private void bindToThread() {
			oldCallBackInfo = callBackInfoHolder.get();
			callBackInfoHolder.set(this);
		}

		/**
		 * 从当前线程脱离，恢复上一个回调信息的关联
		 */
		private void restoreThreadLocalStatus() {
			updateOldStatus();
			callBackInfoHolder.set(oldCallBackInfo);
		}

		/**
		 * 更新来自当前事务的命令到上一个级别的回调信息
		 */
		private void updateOldStatus() {
			updateThisStatus();
			// Example: if an inner status has queued executors and the outer slot is null, the
			// outer slot takes the inner status; if the outer slot already holds a status,
			// overrideFrom merges the inner one into it.
			if (isBubble && oldCallBackInfo != null) {
				IEventTransactionStatus oldStatus = oldCallBackInfo.status;
				if (oldStatus == null) {
					oldCallBackInfo.status = this.status;
				} else {
					oldStatus.overrideFrom(this.status);
				}
			}
		}

		/**
		 * 更新事务状态信息
		 */
		private void updateThisStatus() {
			// Takes the interceptor's live status only when nothing is stored yet and that status
			// is non-empty, so an empty status is never handed upward.
			if (isBubble && this.status == null) {
				IEventTransactionStatus newStatus = transactionIntercept.getStatusInfo();
				if (newStatus != null && !newStatus.isEmptyStatus()) {
					status = newStatus;
				}
			}
		}
	}

	/**
	 * 默认的空事务拦截器
	 * 
	 * 
	 */
	private class DefaultTransactionIntercept implements
			IEventTransactionIntercept {

		@Override
		public void releaseTransaction(IEventTransactionStatus oldStatus) {

		}

		@Override
		public void afterCommitTransaction() {

		}

		@Override
		public void afterRollBackTransaction() {

		}

		@Override
		public void beforeCommitTransaction() throws EventExecuteFailureException {

		}

		@Override
		public void beforeEnterTransaction() {

		}

		/**
		 * 因为默认并不接收，所以不需要处理
		 */
		@Override
		public Exception convertAccessException(Exception ex) {
			return null;
		}

		@Override
		public IEventTransactionStatus getStatusInfo() {
			return null;
		}
	}
}
