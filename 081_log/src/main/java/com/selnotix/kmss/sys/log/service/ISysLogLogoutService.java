package com.selnotix.kmss.sys.log.service;

import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;

/**
 * 注销日志备份和删除业务接口
 *
 */
public interface ISysLogLogoutService extends IBaseService {
	/**
	 * 注销日志备份
	 * @throws Exception
	 */
	public void backup() throws Exception;
	
	/**
	 * 记录注销成功信息
	 * @param loginId 登录帐号
	 * @param elem 用户实体
	 */
	public void saveLogoutInfo(String loginId,
                               SysOrgElement elem);
	
	/**
	 * 删除以前的注销日志
	 * @throws Exception
	 */
	public void deleteBack() throws Exception;

}
