/*
 * Business message exception with one fixed bundle key. Both constructors send that key to
 * WorkflowBusinessMessageExeption, and the second also attaches a root cause.
 */
package com.selnotix.kmss.sys.lbpm.engine.exception;

import com.selnotix.kmss.sys.lbpm.pvm.WorkflowBusinessMessageExeption;

/**
 * 在加锁过程中发生的锁定异常
 */
public class ExecutionLockedException extends WorkflowBusinessMessageExeption {

    private static final long serialVersionUID = -8166766074211330040L;

    public ExecutionLockedException() {
        super("sys-lbpm-engine:error.ExecutionLockedException");
    }

    public ExecutionLockedException(Exception root) {
        super("sys-lbpm-engine:error.ExecutionLockedException", root);
    }

}
