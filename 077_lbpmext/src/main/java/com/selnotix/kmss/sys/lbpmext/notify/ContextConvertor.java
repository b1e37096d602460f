/*
 * Defines how a workflow engine notify context is turned into the SysNotify message context that
 * is sent.
 */
package com.selnotix.kmss.sys.lbpmext.notify;

import com.selnotix.kmss.sys.notify.interfaces.NotifyContext;

public interface ContextConvertor {

	/**
	 * 构建出SysNotify的消息上下文
	 * 
	 * @param context
	 * @return
	 */
	public NotifyContext getContext(
			com.selnotix.kmss.sys.lbpm.engine.integrate.notify.NotifyContext context);
}
