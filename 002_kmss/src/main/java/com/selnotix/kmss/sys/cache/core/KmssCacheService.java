/*
 * Singleton that delays cache operations until the current transaction commits and runs each keyed
 * operation at most once per transaction. With no multicaster injected, or no active transaction
 * synchronization, the callback runs at once. Otherwise the key is recorded in a set bound to the
 * transaction and a commit event is attached. The set is unbound on completion, so the next
 * transaction starts empty.
 */
package com.selnotix.kmss.sys.cache.core;

import com.selnotix.kmss.framework.spring.event.IEventMulticaster;
import com.selnotix.kmss.framework.spring.event.IEventMulticasterAware;
import com.selnotix.kmss.framework.spring.event.interfaces.IEventCallBack;
import com.selnotix.kmss.framework.spring.event.transaction.EventOfTransactionCommit;
import com.selnotix.kmss.common.exception.KmssRuntimeException;

import java.util.HashSet;
import java.util.Set;

import org.springframework.transaction.support.TransactionSynchronization;
import org.springframework.transaction.support.TransactionSynchronizationManager;

/**
 * 缓存服务：缓存的更新、删除、清空在当前事务提交后执行，同一事务中相同的操作只执行一次；
 * 没有事务或事件多播器时立即执行。Spring中以 factory-method="getInstance" 声明以注入多播器。
 */
public class KmssCacheService implements IEventMulticasterAware {

	private static final KmssCacheService instance = new KmssCacheService();

	public static KmssCacheService getInstance() {
		return instance;
	}

	private IEventMulticaster multicaster;

	private KmssCacheService() {
	}

	@Override
	public void setEventMulticaster(IEventMulticaster multicaster) {
		this.multicaster = multicaster;
	}

	/**
	 * @param key 操作的标识，同一事务中标识相同的操作只执行一次
	 * @param callback 要执行的操作
	 */
	public void attachCommitEvent(String key, IEventCallBack callback) {
		if (multicaster == null
				|| !TransactionSynchronizationManager.isSynchronizationActive()) {
			execute(callback);
			return;
		}
		// A repeated key in the same transaction is dropped, so only the first callback registered
		// for that key runs.
		if (!getTransactionKeys().add(key)) {
			return;
		}
		multicaster.attatchEvent(new EventOfTransactionCommit(key), callback);
	}

	private void execute(IEventCallBack callback) {
		try {
			// Runtime exceptions pass through unchanged; checked exceptions and errors are wrapped
			// in KmssRuntimeException.
			callback.execute(null);
		} catch (RuntimeException e) {
			throw e;
		} catch (Throwable e) {
			throw new KmssRuntimeException(e);
		}
	}

	/**
	 * 当前事务中已登记的操作标识，事务结束时清除
	 */
	@SuppressWarnings("unchecked")
	private Set<String> getTransactionKeys() {
		// The service itself is the resource key, so each thread's transaction has one set.
		Set<String> keys = (Set<String>) TransactionSynchronizationManager
				.getResource(this);
		if (keys == null) {
			keys = new HashSet<String>();
			TransactionSynchronizationManager.bindResource(this, keys);
			TransactionSynchronizationManager
					.registerSynchronization(new TransactionSynchronization() {
						@Override
						public void afterCompletion(int status) {
							// unbindResourceIfPossible does not throw when the resource has
							// already been removed.
							TransactionSynchronizationManager
									.unbindResourceIfPossible(KmssCacheService.this);
						}
					});
		}
		return keys;
	}

}
