package com.selnotix.kmss.util;

import org.springframework.transaction.TransactionDefinition;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.DefaultTransactionDefinition;

/**
 * Transactions of the "transactionManager" bean: the begin, commit and rollback helpers come from
 * the lbpm subprocess TransactionUtils, this class adds the read-only and callback forms.
 */
public abstract class TransactionUtils extends
		com.selnotix.kmss.sys.lbpmservice.node.subprocess.util.TransactionUtils {

	/**
	 * Work to run in its own transaction.
	 */
	public interface TransactionAction {
		void doAction();
	}

	/**
	 * A new read-only transaction, the active one suspended until it ends.
	 */
	public static TransactionStatus beginNewReadTransaction() {
		DefaultTransactionDefinition td = new DefaultTransactionDefinition(
				TransactionDefinition.PROPAGATION_REQUIRES_NEW);
		td.setReadOnly(true);
		return getTransactionManager().getTransaction(td);
	}

	/**
	 * Runs the action in a new transaction: committed when it returns, rolled back when it
	 * throws, and the exception passed on.
	 */
	public static void doInNewTransaction(TransactionAction action) {
		TransactionStatus status = beginNewTransaction();
		try {
			action.doAction();
		} catch (RuntimeException | Error e) {
			rollback(status);
			throw e;
		}
		commit(status);
	}
}
