/*
 * Abstract base for exceptions about a node's organization element being incomplete; subclasses
 * supply only a notify key and an error key. The constructor stores the node and element names
 * and, when a task context is given, builds a notify context from the subclass's notify key and
 * those names. getMessage ignores the placeholder text passed to super and resolves getMessageKey
 * with the two names each time it is called.
 */
package com.selnotix.kmss.sys.lbpmservice.exception;

import com.selnotix.kmss.sys.lbpm.engine.exception.LocaleException;
import com.selnotix.kmss.sys.lbpm.engine.integrate.notify.ExceptionNotifyContext;
import com.selnotix.kmss.sys.lbpm.engine.integrate.notify.ILbpmExceptionNotify;
import com.selnotix.kmss.sys.lbpm.engine.integrate.notify.NotifyMessageKey;
import com.selnotix.kmss.sys.lbpm.engine.manager.task.TaskExecutionContext;
import com.selnotix.kmss.sys.lbpm.pvm.WorkflowBusinessExeption;
import com.selnotix.kmss.util.ResourceUtil;

public abstract class IncompleteOrgElementException extends WorkflowBusinessExeption
		implements ILbpmExceptionNotify, LocaleException
{

	private ExceptionNotifyContext notifyContext;
	private String nodeName;
	private String orgElementName;

	public IncompleteOrgElementException(
			TaskExecutionContext context, String nodeName, String orgElementName)
	{
		super("incomplete org element");
		this.nodeName = nodeName;
		this.orgElementName = orgElementName;
		initNotifyContext(context, nodeName, orgElementName);
	}

	/**
	 * Calls the abstract getMessageKeyForNotify while the subclass constructor has not yet run, so
	 * implementations must return constants; a null context leaves notifyContext null, and a null
	 * node name becomes "none".
	 */
	private void initNotifyContext(TaskExecutionContext context,
			String nodeName, String OrgElementName)
	{
		if (context != null)
		{
			NotifyMessageKey notifyMessageKey = new NotifyMessageKey(
					getMessageKeyForNotify());
			notifyMessageKey.addReplaceParameter("nodeName",
					nodeName == null ? "none" : nodeName);
			notifyMessageKey.addReplaceParameter("orgName", OrgElementName);
			notifyContext = new ExceptionNotifyContext(notifyMessageKey,
					context.getProcessInstance(), context.getTask(),
					context.getMainModel());
		}
	}

	protected abstract String getMessageKeyForNotify();

	@Override
	public ExceptionNotifyContext getExceptionNotifyContext()
	{
		return notifyContext;
	}

	@Override
	public String getMessage()
	{
		return ResourceUtil.getString(getMessageKey(), null, null,
				getReplaceArguments());
	}

	public abstract String getMessageKey();

	public Object[] getReplaceArguments()
	{
		return new String[]
		{ this.nodeName, this.orgElementName };
	}
}
