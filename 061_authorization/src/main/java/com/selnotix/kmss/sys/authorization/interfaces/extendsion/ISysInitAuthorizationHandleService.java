/*
 * Callback that, for the given role id, decides which initial role and module entries to add or
 * filter, and reports them as a SysAuthorizationCallResult.
 */
package com.selnotix.kmss.sys.authorization.interfaces.extendsion;

import com.selnotix.kmss.sys.authorization.interfaces.extendsion.bean.SysAuthorizationCallResult;

public interface ISysInitAuthorizationHandleService {
	/**
	 * 保存或过滤初始化角色与模块信息
	 * @param roleId 角色id
	 * @return SysAuthorizationCallResult
	 */
	SysAuthorizationCallResult handle(String roleId);
}
