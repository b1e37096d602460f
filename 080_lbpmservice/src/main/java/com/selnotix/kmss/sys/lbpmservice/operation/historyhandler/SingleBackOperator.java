/*
 * Behaves exactly like AllBackOperator, passing the history task id on unchanged.
 */
package com.selnotix.kmss.sys.lbpmservice.operation.historyhandler;

public class SingleBackOperator extends AllBackOperator {
	public SingleBackOperator(String preHistoryTaskId) {
		super(preHistoryTaskId);
	}
}
