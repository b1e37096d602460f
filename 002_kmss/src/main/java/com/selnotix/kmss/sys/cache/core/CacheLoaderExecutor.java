/*
 * Runs cache loads on their own threads, keeping at most one running load per cache name and key
 * in a shared map. syncLoad blocks on the executor's lock and condition until the first load
 * finishes. asyncLoad reports through a callback and, when forced, chains one more load after the
 * running one. A finished executor removes itself from the map, so the next request for that key
 * starts a new thread.
 */
package com.selnotix.kmss.sys.cache.core;

import com.selnotix.kmss.sys.cache.CacheLoader;
import com.selnotix.kmss.util.TransactionUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

import org.springframework.transaction.TransactionStatus;

public class CacheLoaderExecutor implements Runnable {
	/**
	 * Keyed by "cacheName#key". Every access goes through a static synchronized method, so the
	 * class monitor guards it.
	 */
	private static Map<String, CacheLoaderExecutor> executors = new HashMap<String, CacheLoaderExecutor>();
	private static AtomicLong threadIndex = new AtomicLong(0);
	
	private CacheLoaderExecutor() {
		
	}
	
	private ReentrantLock lock = new ReentrantLock();
	private Condition waitCondition = lock.newCondition();
	/**
	 * 0 until the first load finishes, 1 while a chained load runs, and 2 once the executor has
	 * finished and left the map.
	 */
	private int status = 0;
	
	private String id;
	private CacheLoader loader;
	private String key;
	private boolean transaction;
	private Result result;
	private Callback currentCallback;
	private Callback nextCallback;
	
	/** 等待加载结果 */
	public void waitForResult() throws InterruptedException {
		lock.lock();
		try {
			while (status == 0) {
				waitCondition.await();
			}
		} finally {
			lock.unlock();
		}
	}
	
	/**
	 * 设置新的回调函数，以便在加载完成时进行通知。
	 * @param callback 回调函数
	 * @throws IllegalStateException 加载已完成
	 */
	public void setNextCallback(Callback callback) throws IllegalStateException {
		lock.lock();
		try {
			if (status == 2) {
				throw new IllegalStateException();
			}
			
			// Replaces any callback already pending, so when several calls arrive during one load,
			// only the last is rerun and notified.
			this.nextCallback = callback;
		} finally {
			lock.unlock();
		}
	}
	
	/** 用于异步加载结果的回调函数 */
	public static interface Callback {
		public void result(Object value, Exception e);
	}
	
	/** 加载结果类 */
	public class Result {
		Object value = null;
		Exception exception = null;
	}
	
	@Override
	public void run() {
		boolean loop = true;
		while (loop) {
			Result result = new Result();
			Callback cb = null;
			try {
				result.value = doLoad();
			} catch (Exception e) {
				result.exception = e;
			} finally {
				lock.lock();
				try {
					this.result = result;
					cb = currentCallback;
					// 没有后续回调，则将自身从执行器列表中移除，不再进行回调
					if (nextCallback == null) {
						loop = false;
						delete(id);
						status = 2;
					} 
					// 若有后续回调，则重置结果，使用新的回调执行器继续执行。
					else {
						currentCallback = nextCallback;
						nextCallback = null;
						status = 1;
					}
					// Wakes callers in waitForResult; any status other than 0 ends their wait.
					waitCondition.signalAll();
				} finally {
					lock.unlock();
				}
			}

			// Called after the lock is released, so a slow callback does not hold up waiters or
			// setNextCallback.
			if (cb != null) {
				cb.result(result.value, result.exception);
			}
		}
	}
	
	private Object doLoad() throws Exception {
		TransactionStatus status = null;
		// With transaction set, the load runs in a newly begun transaction that is committed on
		// success and rolled back before the exception is rethrown.
		if (transaction) {
			status = TransactionUtils.beginNewTransaction();
		}
		
		try {
			Object result = loader.load(key);
			
			if (status != null) {
				TransactionUtils.commit(status);
			}
			return result;
		} catch (Exception e) {
			if (status != null) {
				TransactionUtils.rollback(status);
			}
			throw e;
		}
	}
	
	/**
	 * Joins a running load for the same key if there is one, and otherwise starts one with no
	 * callback. A loader failure and an interrupt both come back wrapped in a RuntimeException.
	 */
	public static Object syncLoad(CacheLoader loader, String cacheName,
			String key, boolean transaction) {
		CacheLoaderExecutor executor = syncBuild(loader, cacheName, key, transaction);
		
		try {
			executor.waitForResult();
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
		
		Result result = executor.result;
		if (result.exception == null) {
			return result.value;
		}
		
		throw new RuntimeException(result.exception);
	}
	
	private static synchronized CacheLoaderExecutor syncBuild(CacheLoader loader, String cacheName,
			String key, boolean transaction) {
		String id = new StringBuilder(String.valueOf(cacheName)).append("#").append(key).toString();
		CacheLoaderExecutor executor = executors.get(id);
		if (executor == null) {
			executor = new CacheLoaderExecutor();
			executor.id = id;
			executor.loader = loader;
			executor.key = key;
			executor.transaction = transaction;
			
			executors.put(id, executor);
			new Thread(executor, new StringBuilder("kmss_cache_loader_").append(threadIndex.incrementAndGet()).toString()).start();
		}
		
		return executor;
	}
	
	/**
	 * 异步执行缓存内容的同步。
	 * @param loader
	 * @param cacheName
	 * @param key
	 * @param force 如果尚处于未完成的同步过程中，是否强制等待其完成后执行本次同步（即串行化）
	 * @param transaction
	 * @param callback
	 */
	public static void asyncLoad(CacheLoader loader, String cacheName,
			String key, boolean force, boolean transaction, Callback callback) {
		while (true) {
			// A null result means a new load was started with this callback as its first.
			CacheLoaderExecutor executor = tryAsyncLoad(loader, cacheName, key, transaction, callback);
			// Without force, the callback is dropped when a load is already running and is never
			// called.
			if (executor == null || !force) {
				return;
			}
			try {
				executor.setNextCallback(callback);
				return;
			} catch (IllegalStateException e) {
				// 如果设置后续回调失败，说明该加载器已处于完成状态，因而重新尝试异步加载。
			}
		}
	}
	
	/**
	 * 尝试创建新的异步加载并返回null；
	 * 如果原已有进行中的异步加载，则返回该加载器。
	 */
	private static synchronized CacheLoaderExecutor tryAsyncLoad(CacheLoader loader, String cacheName,
			String key, boolean transaction, Callback callback) {
		String id = new StringBuilder(String.valueOf(cacheName)).append("#").append(key).toString();
		CacheLoaderExecutor executor = executors.get(id);
		if (executor == null) {
			executor = new CacheLoaderExecutor();
			executor.id = id;
			executor.loader = loader;
			executor.key = key;
			executor.transaction = transaction;
			executor.currentCallback = callback;
			
			executors.put(id, executor);
			// Thread names count up from kmss_cache_loader_1, shared with syncBuild.
			new Thread(executor, new StringBuilder("kmss_cache_loader_").append(threadIndex.incrementAndGet()).toString()).start();
			return null;
		}
		
		return executor;
	}
	
	private static synchronized void delete(String id) {
		executors.remove(id);
	}
}
