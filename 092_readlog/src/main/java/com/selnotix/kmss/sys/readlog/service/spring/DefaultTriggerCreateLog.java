/*
 * Default rule for whether opening a document records a read.
 */
package com.selnotix.kmss.sys.readlog.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.sys.readlog.interfaces.ISysReadLogModel;

/**
 * 阅读日志记录如何被触发机制
 * 
 */
public class DefaultTriggerCreateLog implements ITriggerCreateLog {

	@Override
	public boolean triggerCreate(ISysReadLogModel model,
			RequestContext requestContext) {
		// Only the view and viewPublish actions trigger a log; a missing parameter or any other
		// method gives false, and the model is not consulted.
		String method = requestContext.getParameter("method");
		if(method!=null && (method.equals("view") || method.equals("viewPublish")))
			return true;
		return false;
	}
}
