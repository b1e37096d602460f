/*
 * Business exception in the WorkflowBusinessExeption family; its only constructor passes the
 * caller's message straight to the superclass.
 */
package com.selnotix.kmss.sys.lbpm.engine.exception;

import com.selnotix.kmss.sys.lbpm.pvm.WorkflowBusinessExeption;

/**
 * 该异常用于在执行了并发节点到另一并发节点 中间的流程时，
 * 在意外发现未合御路的分支，应当抛出此异常
 *
 *
 */
public class ConcurrentNotClosedException extends WorkflowBusinessExeption {

	public ConcurrentNotClosedException(String msg) {
	    super(msg);
    }
}
