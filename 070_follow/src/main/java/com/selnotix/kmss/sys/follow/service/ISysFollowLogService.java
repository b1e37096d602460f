/*
 * Log service contract whose one added query, findLogByTop, returns a list of log entries.
 */
package com.selnotix.kmss.sys.follow.service;

import com.selnotix.kmss.common.service.IBaseService;

import java.util.List;

/**
 * 操作日志服务类接口
 */
public interface ISysFollowLogService extends IBaseService {

	public List findLogByTop();
}
