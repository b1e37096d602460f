/*
 * Keeps task locks as a key and a date on LbpmExecution rows of a process instance. tryLock stamps
 * the first path matching a task id and activity type, and throws ExecutionLockedException if that
 * path holds a lock younger than five minutes. isLocked and isOptimismLocked report a process in
 * error, or any matching path or ancestor holding a lock; only the optimistic form lets locks
 * expire. unLock clears every path carrying a key and registers a rollback callback that clears it
 * again in a new transaction. A single shared instance serves all callers.
 */
package com.selnotix.kmss.sys.lbpm.engine.support.pvm;

import com.selnotix.kmss.framework.spring.event.IEventMulticaster;
import com.selnotix.kmss.framework.spring.event.interfaces.IEventCallBack;
import com.selnotix.kmss.framework.spring.event.transaction.EventOfTransactionRollBack;
import com.selnotix.kmss.sys.lbpm.engine.builder.TaskInstance;
import com.selnotix.kmss.sys.lbpm.engine.exception.ExecutionLockedException;
import com.selnotix.kmss.sys.lbpm.engine.manager.ExecutionParameters;
import com.selnotix.kmss.sys.lbpm.engine.persistence.AccessManager;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmExecution;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmProcess;
import com.selnotix.kmss.sys.lbpm.pvm.execution.TaskExecution;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.TransactionUtils;

import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationEvent;
import org.springframework.transaction.TransactionStatus;

/**
 * 加锁机制：
 * 1）加锁粒度：
 * 对多分支场景而言，可划分为：单任务单执行路径加锁、单任务多路径加锁。
 * 此处选择单任务单执行路径加锁
 */
public class ExecutionLocker {

	private final Logger logger = LoggerFactory.getLogger(ExecutionLocker.class);

	/**
	 * 5 * 60 * 1000 = 300000 ms; optimistic checks treat a lock dated earlier than this as
	 * expired, pessimistic checks ignore the date.
	 */
	private final long DEFAULT_LOCK_TIME = 5 * 60 * 1000;

	private static final ExecutionLocker executionLocker = new ExecutionLocker();

	private ExecutionLocker() {

	}

	public static ExecutionLocker getInstance() {
		return executionLocker;
	}

	private IEventMulticaster eventMulticaster;

	/**
	 * Must be set before unLock runs with a non-blank key, since the rollback callback is
	 * registered through it.
	 */
	void setEventMulticaster(IEventMulticaster eventMulticaster) {
		this.eventMulticaster = eventMulticaster;
	}

	public boolean isLocked(TaskInstance taskInstance) {
		return isLocked(taskInstance, false);
	}

	public boolean isOptimismLocked(TaskInstance taskInstance) {
		return isLocked(taskInstance, true);
	}

	/**
	 * Every path matching the task id and activity type is checked, not just the first, each
	 * together with its whole ancestor chain.
	 */
	private boolean isLocked(TaskInstance taskInstance, boolean isOptimism) {
		// 第一个判断条件
		LbpmProcess hostObject = (LbpmProcess) taskInstance.getFdProcess();
		if (hostObject.isError()) { // 流程异常状态，无法更新
			return true;
		}
		// 第二个判断条件
		long nowTime = System.currentTimeMillis();
		List executionlist = hostObject.getFdExecutions();
		for (Iterator iterator = executionlist.iterator(); iterator.hasNext();) {
			LbpmExecution lbpmExecution = (LbpmExecution) iterator.next();
			if (taskInstance.getFdId().equals(lbpmExecution.getFdTaskId()) && taskInstance.getFdActivityType().equals(lbpmExecution.getFdActivityType())) {
				// 如果在当前执行分支加锁，还是在父分支加锁都是不允许更新
				if (checkLocker(lbpmExecution, nowTime, isOptimism)) {
					return true;
				}
				lbpmExecution = lbpmExecution.getFdParent();
				while (lbpmExecution != null) {
					if (checkLocker(lbpmExecution, nowTime, isOptimism)) {
						return true;
					}
					lbpmExecution = lbpmExecution.getFdParent();
				}
			}
		}
		return false;
	}

	private boolean checkLocker(LbpmExecution execution, long nowTime, boolean isOptimism) {
		if (isOptimism) {
			// Example: a lock taken 4 minutes ago gives 240000 < 300000, still locked; 6 minutes
			// ago gives 360000, expired. A set key needs a set date here.
			if (execution.getFdLockedKey() != null && nowTime - execution.getFdLockedDate().getTime() < DEFAULT_LOCK_TIME) {
				return true;
			}
		} else {
			if (execution.getFdLockedKey() != null) {
				return true;
			}
		}

		return false;
	}

	public void tryLock(TaskExecution execution, final String lockKey, final AccessManager accessManager) {
		ExecutionParameters lParameters = (ExecutionParameters) execution.getParameters();
		List executionlist = lParameters.getProcessInstance().getFdExecutions();
		long nowTime = System.currentTimeMillis();
		for (Iterator iterator = executionlist.iterator(); iterator.hasNext();) {
			LbpmExecution lbpmExecution = (LbpmExecution) iterator.next();
			if (execution.getFdTaskId().equals(lbpmExecution.getFdTaskId()) && execution.getFdActivityType().equals(lbpmExecution.getFdActivityType())) {
				// Uses the optimistic rule, so a lock older than five minutes is taken over rather
				// than refused; ancestors are not checked here.
				if (checkLocker(lbpmExecution, nowTime, true)) {
					// 加锁异常,无法获得加锁
					logger.error("任务taskId='" + execution.getFdTaskId() + "', activityType='" + execution.getFdActivityType() + "'已经加锁, 加锁的key值为："
							+ lbpmExecution.getFdLockedKey());
					throw new ExecutionLockedException();
				}
				lbpmExecution.setFdLockedKey(lockKey);
				lbpmExecution.setFdLockedDate(new Date());
				accessManager.update(lbpmExecution);
				// Only the first matching path receives the key.
				break;
			}
		}

	}

	public void unLock(TaskExecution excution, final String lockKey, AccessManager accessManager) {
		// A blank key returns at once: nothing is cleared and no rollback callback is registered.
		if (StringUtil.isNull(lockKey)) {
			return;
		}
		ExecutionParameters executionParameters = (ExecutionParameters) excution.getParameters();

		List executionlist = executionParameters.getProcessInstance().getFdExecutions();
		for (Iterator iterator = executionlist.iterator(); iterator.hasNext();) {
			LbpmExecution lbpmExecution = (LbpmExecution) iterator.next();
			// Clears the key on every path holding it, whatever task it belongs to; the lock date
			// is left as is.
			if (lockKey.equals(lbpmExecution.getFdLockedKey())) {
				lbpmExecution.setFdLockedKey(null);
				accessManager.update(lbpmExecution);
			}
		}

		final Object[] params = new String[] { executionParameters.getProcessInstance().getFdId(), lockKey };

		// A rollback would undo the cleared keys above with the rest of the transaction, so this
		// callback clears the lock again in its own new transaction, passing the process instance
		// id and key.
		eventMulticaster.attatchEvent(new EventOfTransactionRollBack(""), new IEventCallBack() {

			@Override
			public void execute(ApplicationEvent applicationEvent) throws Throwable {
				TransactionStatus status = null;
				try {
					// 开启事务
					status = TransactionUtils.beginNewTransaction();
					// 执行SQL
					accessManager.execute("LbpmExecution.executeUnLock", params);
					// 提交事务
					TransactionUtils.commit(status);
				} catch (Exception ex) {
					if (status != null) {
						try {
							// 回滚事务
							TransactionUtils.rollback(status);
						} catch (Exception e) {
							// A failed rollback is only logged at debug level; the unlock failure
							// itself is logged below and nothing is rethrown.
							logger.debug("", e);
						}
					}
					logger.error("执行路径解锁失败。流程实例Id：" + params[0] + ", 加锁标识：" + params[1], ex);
				}
			}
		});

	}

}
