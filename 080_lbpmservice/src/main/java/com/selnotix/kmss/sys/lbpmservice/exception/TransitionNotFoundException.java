/*
 * Exception that carries a notify context built from the given message key and task context, so
 * business code can handle the missing transition itself. The message, the key and the arguments
 * all come from that notify key: getMessageKey reads the key back, getReplaceArguments takes the
 * "nodeName" and "branchName" replacement texts, and getMessage resolves the key with them each
 * time it is called.
 */
package com.selnotix.kmss.sys.lbpmservice.exception;

import com.selnotix.kmss.sys.lbpm.engine.exception.LocaleException;
import com.selnotix.kmss.sys.lbpm.engine.integrate.notify.ExceptionNotifyContext;
import com.selnotix.kmss.sys.lbpm.engine.integrate.notify.ILbpmExceptionNotify;
import com.selnotix.kmss.sys.lbpm.engine.integrate.notify.NotifyMessageKey;
import com.selnotix.kmss.sys.lbpm.engine.integrate.notify.NotifyTextHolder;
import com.selnotix.kmss.sys.lbpm.engine.manager.task.TaskExecutionContext;
import com.selnotix.kmss.sys.lbpm.pvm.WorkflowBusinessExeption;
import com.selnotix.kmss.util.ResourceUtil;

/**
 * 节点处理后，根据路径找不到下一个节点；<br/>
 * 业务系统可通过notifyContext自行处理异常；<br/>
 */
public class TransitionNotFoundException extends WorkflowBusinessExeption
        implements ILbpmExceptionNotify, LocaleException {

	private final ExceptionNotifyContext exceptionNotifyContext;
	/**
	 * Unlike the org-element exceptions, context must be non-null here, because its process
	 * instance, task and main model are read straight away.
	 */
	public TransitionNotFoundException(NotifyMessageKey notifyMessageKey,
			TaskExecutionContext context) {
		super(notifyMessageKey.getMsgKey());
		this.exceptionNotifyContext = new ExceptionNotifyContext(
				notifyMessageKey, context.getProcessInstance(),
				context.getTask(), context.getMainModel());
	}

    public TransitionNotFoundException(NotifyMessageKey notifyMessageKey,
                                       TaskExecutionContext context, Exception ex) {
        super(notifyMessageKey.getMsgKey(), ex);
        this.exceptionNotifyContext = new ExceptionNotifyContext(
                notifyMessageKey, context.getProcessInstance(),
                context.getTask(), context.getMainModel());
    }

	@Override
	public ExceptionNotifyContext getExceptionNotifyContext() {
		return exceptionNotifyContext;
	}

	@Override
	public String getMessage() {
		return ResourceUtil.getString(getMessageKey(), null, null,
				getReplaceArguments());
	}

	public String getMessageKey() {
		return exceptionNotifyContext.getNotifyMessageKey().getMsgKey();
	}

	/**
	 * A missing placeholder becomes an empty string, so the array always has two entries in node,
	 * branch order; for example, a key holding only nodeName "Review" gives {"Review", ""}.
	 */
	public Object[] getReplaceArguments() {
		
		String nodeName = "";
		String branchName = "";
		NotifyTextHolder textHolder = exceptionNotifyContext.getNotifyMessageKey()
				.getReplaceHolderMap().get("nodeName");
		if (textHolder != null) {
			nodeName = textHolder.getReplaceText();
		}
		NotifyTextHolder branchNameTextHolder = exceptionNotifyContext.
				getNotifyMessageKey().getReplaceHolderMap().get("branchName");
		if (branchNameTextHolder != null){
			branchName = branchNameTextHolder.getReplaceText();
		}
		return new String[] { nodeName, branchName };
	}
}
