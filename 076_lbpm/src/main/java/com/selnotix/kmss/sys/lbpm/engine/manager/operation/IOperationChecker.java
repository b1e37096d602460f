/*
 * Receives its OperationType and decides whether the current user passes the check.
 */
package com.selnotix.kmss.sys.lbpm.engine.manager.operation;

public interface IOperationChecker {
	public void setOperationType(OperationType operationType);
	public boolean checkUser(OperationCheckerParameters execution );
}
