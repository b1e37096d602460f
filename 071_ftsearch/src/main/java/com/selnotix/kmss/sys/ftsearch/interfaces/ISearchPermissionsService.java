package com.selnotix.kmss.sys.ftsearch.interfaces;

import java.util.List;
import java.util.Map;

/**
 * 搜索权限处理
 * 
 */
public interface ISearchPermissionsService {

	/**
	 * 设置搜索权限过滤
	 * 
	 * @param query
	 * @return
	 * @throws Exception
	 */
	public Map setPermissionQuery(Map query) throws Exception;

	/**
	 * 获取用户所属的所有模块和roleId
	 * 
	 * @param userId
	 * @return
	 * @throws Exception
	 */
	public List getUserModelRole(String userId) throws Exception;

}
