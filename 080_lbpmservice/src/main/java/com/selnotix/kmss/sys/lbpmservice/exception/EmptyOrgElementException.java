/*
 * Incomplete-org-element exception for a node whose configured organization element is empty; it
 * only supplies the notify key and the error key that the base class reads.
 */
package com.selnotix.kmss.sys.lbpmservice.exception;

import com.selnotix.kmss.sys.lbpm.engine.manager.task.TaskExecutionContext;

/**
 * 结点配置的组织架构为空
 */
public class EmptyOrgElementException extends IncompleteOrgElementException
{

	public EmptyOrgElementException(TaskExecutionContext context,
			String nodeName, String orgName)
	{
		super(context, nodeName, orgName);
	}

	@Override
	protected String getMessageKeyForNotify()
	{
		return "sys-lbpmservice:lbpmProcess.notify.handler.emptypost";
	}

	@Override
	public String getMessageKey()
	{
		return "sys-lbpmservice:error.EmptyOrgElementException";
	}
}
