/*
 * Exception raised when a node finds no handler. At construction it resolves a localized message,
 * and it stores the node and handler names so that LocaleException users can format the message
 * again. It also builds a notify context, but only when a task context is given. The order is
 * message first, then the names, then the notify context; each step depends only on the
 * constructor arguments.
 */
package com.selnotix.kmss.sys.lbpmservice.exception;

import com.selnotix.kmss.sys.lbpm.engine.exception.LocaleException;
import com.selnotix.kmss.sys.lbpm.engine.integrate.notify.ExceptionNotifyContext;
import com.selnotix.kmss.sys.lbpm.engine.integrate.notify.ILbpmExceptionNotify;
import com.selnotix.kmss.sys.lbpm.engine.integrate.notify.NotifyMessageKey;
import com.selnotix.kmss.sys.lbpm.engine.manager.task.TaskExecutionContext;
import com.selnotix.kmss.sys.lbpm.pvm.WorkflowBusinessExeption;
import com.selnotix.kmss.util.ResourceUtil;

/**
 * 节点找不到处理者
 */
public class HandlerIsEmptyException extends WorkflowBusinessExeption
        implements ILbpmExceptionNotify, LocaleException {

	private ExceptionNotifyContext exceptionNotifyContext;
	private String nodeName;
	private String handlerName;

	public HandlerIsEmptyException(String nodeName, String handlerName, TaskExecutionContext context) {
		super(ResourceUtil.getString("error.HandlerIsEmptyException",
                "sys-lbpmservice", null, new Object[] {nodeName, handlerName}));
		
		this.nodeName = nodeName;
		this.handlerName = handlerName;
		this.initNotifyContext(nodeName, context);
	}
	
	/**
	 * With no task context the notify context stays null, so getExceptionNotifyContext may return
	 * null; a null node name becomes "none" in the notification text.
	 */
	private void initNotifyContext(String nodeName, TaskExecutionContext context) {
		if (context == null){
			return;
		}
		NotifyMessageKey notifyMessageKey = new NotifyMessageKey(
                "sys-lbpmservice:lbpmProcess.notify.handler.empty");
		notifyMessageKey.addReplaceParameter("nodeName",
				nodeName == null ? "none" : nodeName);
		exceptionNotifyContext = new ExceptionNotifyContext(notifyMessageKey,
				context.getProcessInstance(), context.getTask(),
				context.getMainModel());
	}
	

	@Override
	public ExceptionNotifyContext getExceptionNotifyContext() {
		return this.exceptionNotifyContext;
	}

	public String getMessageKey() {
		return "sys-lbpmservice:error.HandlerIsEmptyException";
	}

	/**
	 * Keeps the constructor's argument order, node name first and handler name second, so
	 * formatting the same key again yields matching text.
	 */
	public Object[] getReplaceArguments() {
		return new String[] {this.nodeName, this.handlerName};
	}
}
