package com.selnotix.kmss.component.locker.service;

import com.selnotix.kmss.component.locker.interfaces.ComponentLockable;
import com.selnotix.kmss.component.locker.interfaces.ConcurrencyException;
import com.selnotix.kmss.component.locker.model.ComponentLockerMain;

/**
 * 加锁服务接口
 */
public interface IComponentLockManager {

	/**
	 * 获取锁
	 * 
	 * @param lockable
	 */
	ComponentLockerMain getLocker(ComponentLockable lockable);

	/**
	 * 检查版本号一致,和数据库同步的版本
	 * 
	 * @param lockable
	 * @return true:一致 false:不一致
	 */
	boolean checkVersion(ComponentLockable lockable);

	/**
	 * 在数据库中请求一个lockerMain
	 * 
	 * @param lockable
	 * @param timeout
	 * @throws ConcurrencyException
	 */
	ComponentLockerMain acquireLock(ComponentLockable lockable,
			String userAgent, long timeout) throws ConcurrencyException;

	/**
	 * Deletes the stored lock row for this lockable, whoever owns it.
	 */
	void releaseLock(ComponentLockable lockable);

	/**
	 * Removes every stored lock whose locked time plus its own timeout has passed.
	 */
	void clearTimeOutLocker()throws Exception;
	
}
