/*
 * On logout of a non-anonymous KMSSUser, writes up to two records. One is an operation log through
 * UserOperHelper, when that logging is enabled. The other is a logout record through the
 * sysLogLogoutService bean, when the config key kmss.isLogLoginEnabled is "true". A null
 * authentication or another principal type writes nothing.
 */
package com.selnotix.kmss.sys.authentication.handler;

import com.selnotix.kmss.sys.authentication.user.KMSSUser;
import com.selnotix.kmss.sys.log.service.ISysLogLogoutService;
import com.selnotix.kmss.sys.log.util.UserOperHelper;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.security.core.Authentication;
import org.springframework.security.web.authentication.logout.LogoutHandler;

/**
 * rest服务登出handler
 *
 */
public class KmssRestLogLogoutHandler implements LogoutHandler {
	
	@Override
	public void logout(HttpServletRequest request, HttpServletResponse response, 
					Authentication authentication) {
		if(authentication == null) {
			return;
		}
		Object principal = authentication.getPrincipal();
		// Read before the principal check; only the exact string "true" turns on the logout record
		// below.
		String value = ResourceUtil.getKmssConfigString("kmss.isLogLoginEnabled");
		if (principal instanceof KMSSUser) {
			KMSSUser user = (KMSSUser) principal;
			// 保存注销日志
			if (!user.isAnonymous()) {
				// 保存操作日志
				if (UserOperHelper.isLogEnabled()) {
					// Order matters here: record the logout details, mark the operation as
					// successful, then save.
					UserOperHelper.logoutInfo(request, user.getPerson());
					// 是否操作成功
					UserOperHelper.setOperSuccess(true);
					// 保存日志
					UserOperHelper.saveLog();
				}
			}
			// 登录日志
			if (StringUtil.isNotNull(value) && "true".equals(value)) {
				if (!user.isAnonymous()) {
					ISysLogLogoutService impl = 
							(ISysLogLogoutService) SpringBeanUtil.getBean("sysLogLogoutService");
					// When the lookup returns null, the logout record is skipped without error.
					if (impl != null) {
						impl.saveLogoutInfo(request.getRemoteAddr(),
								user.getPerson());
					}
				}
			}
		}
	}

}
