/*
 * Unchecked workflow exception that carries an ExceptionNotifyContext and exposes it through
 * ILbpmExceptionNotify. Its message is the text of the context's notify message key, taken at
 * construction. The original exception becomes the cause. The context must be non-null, because
 * the constructor dereferences it.
 */
package com.selnotix.kmss.sys.lbpm.engine.exception;

import com.selnotix.kmss.sys.lbpm.engine.integrate.notify.ExceptionNotifyContext;
import com.selnotix.kmss.sys.lbpm.engine.integrate.notify.ILbpmExceptionNotify;
import com.selnotix.kmss.sys.lbpm.pvm.WorkflowRuntimeException;

/**
 * 执行器可预料的运行时异常
 */
public class ExecuteRuntimeException extends WorkflowRuntimeException implements ILbpmExceptionNotify {

    private static final long serialVersionUID = -3378627724493968128L;

    private final ExceptionNotifyContext notifyContext;

    public ExecuteRuntimeException(ExceptionNotifyContext notifyContext, Exception exception) {
        // The message text is resolved once, here, so later changes to the context's key do not
        // alter getMessage().
        super(notifyContext.getNotifyMessageKey().getMsgText(), exception);
        this.notifyContext = notifyContext;
    }

    @Override
    public ExceptionNotifyContext getExceptionNotifyContext() {
        return this.notifyContext;
    }

}
