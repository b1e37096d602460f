/*
 * Opens, commits and rolls back Spring transactions through a manager that is looked up by the
 * bean name "transactionManager" and cached in a static field. The begin methods differ only in
 * propagation, and the TransactionStatus each returns is what must be passed back to commit or
 * rollback.
 */
package com.selnotix.kmss.sys.lbpmservice.node.subprocess.util;

import com.selnotix.kmss.util.SpringBeanUtil;

import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.TransactionDefinition;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.DefaultTransactionDefinition;

public abstract class TransactionUtils {
	private static PlatformTransactionManager transactionManager;

	/**
	 * The bean lookup runs only while the cached field is null; after the first lookup, every call
	 * returns the same instance.
	 */
	public static PlatformTransactionManager getTransactionManager() {
		if (transactionManager == null) {
			transactionManager = (PlatformTransactionManager) SpringBeanUtil
					.getBean("transactionManager");
		}
		return transactionManager;
	}

	public static TransactionStatus beginTransaction() {
		DefaultTransactionDefinition td = new DefaultTransactionDefinition(
				TransactionDefinition.PROPAGATION_REQUIRED);
		return getTransactionManager().getTransaction(td);
	}

	/**
	 * REQUIRES_NEW suspends any current transaction, so committing or rolling back this one leaves
	 * the outer transaction untouched.
	 */
	public static TransactionStatus beginNewTransaction() {
		DefaultTransactionDefinition td = new DefaultTransactionDefinition(
				TransactionDefinition.PROPAGATION_REQUIRES_NEW);
		return getTransactionManager().getTransaction(td);
	}

	public static TransactionStatus beginNestedTransaction() {
		DefaultTransactionDefinition td = new DefaultTransactionDefinition(
				TransactionDefinition.PROPAGATION_NESTED);
		return getTransactionManager().getTransaction(td);
	}

	public static void commit(TransactionStatus status) {
		getTransactionManager().commit(status);
	}

	public static void rollback(TransactionStatus status) {
		getTransactionManager().rollback(status);
	}

}
