package com.selnotix.kmss.sys.log.service;

import com.selnotix.kmss.common.service.IBaseService;

/**
 * 计划任务日志备份与删除业务接口
 *
 */
public interface ISysLogJobService extends IBaseService {
	/**
	 * 计划任务日志备份
	 * @throws Exception
	 */
	public void backup() throws Exception;
	
	/**
	 * 删除以前备份的计划任务日志
	 * @throws Exception
	 */
	public void deleteBack() throws Exception;
	
	/**
	 * 更新计划任务日志的位置
	 */
	public void updateLocation() throws Exception;
}
