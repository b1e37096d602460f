/*
 * Process-wide reentrant lock table: a static concurrent map from locker id to a Node holding the
 * owning thread, the lock and a hold count. pushLock registers a lock at count 1, acquireLock
 * re-enters only for the owning thread, releaseLock counts down and drops the entry below 1, and
 * clearLock, clearLockTimeout and clear remove entries whatever their count.
 */
package com.selnotix.kmss.component.locker.service.spring;

import com.selnotix.kmss.component.locker.interfaces.ComponentLockable;
import com.selnotix.kmss.component.locker.interfaces.ConcurrencyException;
import com.selnotix.kmss.component.locker.model.ComponentLockerMain;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * ComponentLockerHolder 管理提供请求处理中获取使用领导锁的接口，
 * 请注意应确保releaseLock先于clearLock，避免前者重入计数没减完而导致锁丢失 <br />
 * 
 */
public class ComponentLockerHolder {

	private static final Map<String, Node> holder = new ConcurrentHashMap<String, Node>();

	static class Node {
		Thread thread;
		ComponentLockerMain locker;
		int index;
	}

	public static boolean acquireLock(ComponentLockable lockable, String owner)
			throws ConcurrencyException {
		String key = ComponentLockerMain.getLockerId(lockable);
		Node node = holder.get(key);
		// 始终线程 相同则重入
		if (node == null)
			return false;
		// Another thread's entry returns false, sending the caller on to the database lock instead
		// of waiting here.
		if (node.thread == (Thread.currentThread())) {
			node.index = node.index + 1;
			return true;
		} else
			return false;
	}

	public static void pushLock(ComponentLockerMain locker) {
		Node node = new Node();
		node.locker = locker;
		node.index = 1;
		node.thread = (Thread.currentThread());
		// Key is the locker's fdId, which the manager sets from getLockerId, so lookups by
		// lockable find it; an existing entry is replaced.
		holder.put(locker.getFdId(), node);
	}

	public static boolean isLocked(ComponentLockable lockable) {
		String key = ComponentLockerMain.getLockerId(lockable);
		Node node = holder.get(key);
		// True for an entry held by any thread, not just the current one.
		if (node != null)
			return true;
		return false;
	}

	public static void releaseLock(ComponentLockable lockable) {
		String key = ComponentLockerMain.getLockerId(lockable);
		Node node = holder.get(key);
		if (node == null)
			return;
		node.index--;
		if (node.index < 1)
			removeLocker(key);
	}

	public static void clearLock(ComponentLockable lockable) {
		String key = ComponentLockerMain.getLockerId(lockable);
		removeLocker(key);
	}

	public static void removeLocker(String key) {
		Node node = holder.get(key);
		if (node == null)
			return;
		// Fields are cleared before removal, so a Node still referenced elsewhere holds no locker
		// and is skipped by clearLockTimeout.
		node.thread = null;
		node.locker = null;
		holder.remove(key);
	}

	public static void clearLockTimeout(Date time) {
		List<String> keys = new ArrayList<String>();
		ComponentLockerMain locker;
		Date lockedTime;
		for (Map.Entry<String, Node> entry : holder.entrySet()) {
			locker = entry.getValue().locker;
			if (locker == null)
				continue;
			lockedTime = locker.getFdLockedTime();
			if (lockedTime.getTime() < time.getTime()) {
				keys.add(entry.getKey());
			}
		}
		for (String key : keys)
			removeLocker(key);
	}

	public static void clear() {
		holder.clear();
	}

}
