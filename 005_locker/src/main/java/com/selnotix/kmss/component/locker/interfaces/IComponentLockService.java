package com.selnotix.kmss.component.locker.interfaces;

/**
 * 提供加锁整个服务
 *
 */
public interface IComponentLockService {

	/**
	 * 尝试加锁，失败抛出异常, 需要try catch
	 * @param lockableObject 对象
	 * @throws ConcurrencyException
	 */
	void tryLock(ComponentLockable lockableObject, String lockedDesc) throws ConcurrencyException;
	
	/**
	 *  尝试加锁，失败抛出异常，需要try catch
	 * @param lockableObject 对象
	 */
	void tryLock(ComponentLockable lockableObject, String lockedDesc, long timeout) throws ConcurrencyException;
	
	
	/**
	 * 解锁
	 * @param lockableObject 对象
	 */
	void unLock(ComponentLockable lockableObject);
	

	/**
	 * 查看对象是否已经被锁住
	 * @param lockableObject 对象
	 */
	ComponentLockerInfo hasLock(ComponentLockable lockableObject);

}
