/*
 * Service for URL block rules, adding one bulk call that replaces every rule from request
 * parameters.
 */
package com.selnotix.kmss.sys.admin.threadmonitor.service;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.service.IBaseService;

/**
 * 工具_线程监控模块_Url禁用 Service接口
 */
public interface ISysAdminUrlBlockService extends IBaseService {

	public void updateAll(RequestContext request) throws Exception;

}
