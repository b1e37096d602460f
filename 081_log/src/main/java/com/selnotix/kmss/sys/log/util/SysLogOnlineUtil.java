/*
 * Reads online-user figures from the sysLogOnlineService Spring bean, fetched by name on each
 * call; any exception from the lookup or the service reaches the caller.
 */
package com.selnotix.kmss.sys.log.util;

import com.selnotix.kmss.sys.log.service.ISysLogOnlineService;
import com.selnotix.kmss.util.SpringBeanUtil;

import java.util.List;

/**
 * 描述：当前在线用户数类
 */
public final class SysLogOnlineUtil {

	public static long getOnlineUserNum () throws Exception {
		ISysLogOnlineService sysLogOnlineService 
			= (ISysLogOnlineService) SpringBeanUtil.getBean("sysLogOnlineService");
		return sysLogOnlineService.getOnlineUserNum();
	}
	
	public static List<String> getOnlineUsersName() throws Exception {
		ISysLogOnlineService sysLogOnlineService 
		= (ISysLogOnlineService) SpringBeanUtil.getBean("sysLogOnlineService");
		return sysLogOnlineService.getOnlineUsersName();
	}
}
