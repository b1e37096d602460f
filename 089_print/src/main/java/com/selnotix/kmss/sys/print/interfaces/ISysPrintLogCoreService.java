/*
 * Declares the single service operation that records a print log entry from a model and the
 * current request context.
 */
package com.selnotix.kmss.sys.print.interfaces;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.ICoreOuterService;

/**
 * 日志业务接口
 */
public interface ISysPrintLogCoreService extends ICoreOuterService {

	public void addPrintLog(IBaseModel model,RequestContext requestContext) throws Exception;
	
}
