package com.selnotix.kmss.sys.log.service;

import com.selnotix.kmss.common.service.IBaseService;

/**
 * 错误日志备份与删除业务接口
 *
 */
public interface ISysLogErrorService extends IBaseService {
	/**
	 * 错误日志计划任务
	 * @throws Exception
	 */
	public void backup() throws Exception;
	
	/**
	 * 删除以前的错误日志
	 * @throws Exception
	 */
	public void deleteBack() throws Exception;
}
