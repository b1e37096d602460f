package com.selnotix.kmss.sys.log.service;

import com.selnotix.kmss.common.service.IBaseService;

/**
 * 修改密码日志业务接口
 *
 */
public interface ISysLogChangePwdService extends IBaseService {
	/**
	 * 修改密码日志计划任务
	 * @throws Exception
	 */
	public void backup() throws Exception;
	
	/**
	 * 删除以前的备份
	 * @throws Exception
	 */
	public void deleteBack() throws Exception;
}
