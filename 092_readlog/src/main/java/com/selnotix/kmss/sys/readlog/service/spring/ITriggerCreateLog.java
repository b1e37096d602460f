package com.selnotix.kmss.sys.readlog.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.sys.readlog.interfaces.ISysReadLogModel;

/**
 * 阅读日志记录如何被触发机制
 * 
 */
public interface ITriggerCreateLog {

	/**
	 * 触发器
	 * 
	 * @param model
	 * @param requestContext
	 * @return
	 */
	boolean triggerCreate(ISysReadLogModel model,
			RequestContext requestContext);

}
