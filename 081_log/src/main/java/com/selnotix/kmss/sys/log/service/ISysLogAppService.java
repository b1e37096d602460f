package com.selnotix.kmss.sys.log.service;

import com.selnotix.kmss.common.service.IBaseService;

/**
 * 应用登录统计计划任务业务接口
 *
 */
public interface ISysLogAppService extends IBaseService {
	/**
	 * 应用登录统计计划任务
	 * @throws Exception
	 */
	public void backup() throws Exception;
	
	/**
	 * 删除以前的统计
	 * @throws Exception
	 */
	public void deleteBack() throws Exception;
}
