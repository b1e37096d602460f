/*
 * Unlock contract: immediate release within a transaction, or one release after repeated locks.
 */
package com.selnotix.kmss.component.locker.interfaces;

public interface IComponentUnLockService {

	/**
	 * 事务内，实时解锁
	 */
	void unLockImmediately(ComponentLockable lockableObject);
	
	/**
	 * 多次加锁，一次解锁
	 */
	void unLockAll(ComponentLockable lockableObject);
}
