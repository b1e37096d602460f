/*
 * Public lock API layering a per-thread reentrant memory lock from ComponentLockerHolder over the
 * database row kept by IComponentLockManager. tryLock tries memory reentry first, and only on a
 * miss checks the version, writes the row, rechecks the version and records the lock in memory;
 * unLock deletes the row only when no memory entry remains.
 */
package com.selnotix.kmss.component.locker.service.spring;

import com.selnotix.kmss.component.locker.interfaces.AcquireLockFailException;
import com.selnotix.kmss.component.locker.interfaces.ComponentLockable;
import com.selnotix.kmss.component.locker.interfaces.ComponentLockerInfo;
import com.selnotix.kmss.component.locker.interfaces.ConcurrencyException;
import com.selnotix.kmss.component.locker.interfaces.IComponentLockService;
import com.selnotix.kmss.component.locker.interfaces.VersionInconsistencyException;
import com.selnotix.kmss.component.locker.model.ComponentLockerMain;
import com.selnotix.kmss.component.locker.service.IComponentLockManager;

/**
 * 并发锁接口 实现
 */
public class ComponentLockServiceImp implements IComponentLockService {

	/**
	 * 并发锁管理接口
	 */
	private IComponentLockManager componentLockManager;

	public void setComponentLockManager(
			IComponentLockManager componentLockManager) {
		this.componentLockManager = componentLockManager;
	}

	@Override
	public ComponentLockerInfo hasLock(ComponentLockable lockable) {
		// With no row only the locked flag is set; id and locked time are filled only for an
		// existing row.
		ComponentLockerInfo info = new ComponentLockerInfo();
		ComponentLockerMain locker = componentLockManager.getLocker(lockable);
		if (locker == null) {
			info.setLocked(false);
			return info;
		}
		info.setFdId(locker.getFdId());
		info.setLocked(true);
		info.setLockedTime(locker.getFdLockedTime());
		return info;
	}

	@Override
	public void tryLock(ComponentLockable lockable, String userId)
			throws ConcurrencyException {
		// Twelve hours in milliseconds: 12*60*60*1000 = 43,200,000.
		long timeout = 12 * 60 * 60 * 1000;
		tryLock(lockable, userId, timeout);
	}

	@Override
	public void unLock(ComponentLockable lockable) {
		// Memory release comes first so the row stays while reentrant holds remain: two nested
		// tryLock calls give count 2, the first unLock leaves 1 and keeps the row, the second
		// drops both. With no memory entry at all, the row is deleted directly.
		ComponentLockerHolder.releaseLock(lockable);
		if (!ComponentLockerHolder.isLocked(lockable))
			componentLockManager.releaseLock(lockable);
	}

	@Override
	public void tryLock(ComponentLockable lockable, String owner, long timeout)
			throws ConcurrencyException {
		// 如果内存中已经足够，就不去悲观锁里查询领导锁了
		if (ComponentLockerHolder.acquireLock(lockable, owner))
			return;
		// 如果此修改版本不是当前数据库里的版本则返回
		if (!componentLockManager.checkVersion(lockable))
			throw new VersionInconsistencyException();

		ComponentLockerMain locker = null;
		// 处理数据库中的锁
		try {
			locker = componentLockManager.acquireLock(lockable, owner, timeout);
		} catch (Exception e) {
			throw new AcquireLockFailException(e);
		}
		// 没获取到领导锁，返回
		if (locker == null)
			throw new AcquireLockFailException();
		// 版本号不一致，则回滚刚刚产生的领导锁
		if (!componentLockManager.checkVersion(lockable)) {
			// TODO
			// 这个时候没有内存锁的情况下会有大量请求进入方法，应该在此处前线程堵塞
			componentLockManager.releaseLock(lockable);
			throw new VersionInconsistencyException();
		}
		// 回写内存锁
		ComponentLockerHolder.pushLock(locker);
	}
}
