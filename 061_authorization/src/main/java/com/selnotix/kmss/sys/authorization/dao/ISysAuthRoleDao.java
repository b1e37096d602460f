package com.selnotix.kmss.sys.authorization.dao;

import com.selnotix.kmss.common.dao.IBaseDao;

import java.util.List;

/**
 * Dao接口
 */
public interface ISysAuthRoleDao extends IBaseDao {

	/**
	 * 根据组织架构Ids列表得到所有的角色
	 * 
	 * @return
	 */
	public List getRoleAliasesByOrgIds(List orgIds, String nodeType) throws Exception;

	/**
	 * 根据组织架构Ids列表得到所有的角色
	 * 
	 * @return
	 */
	public List getRoleIdsByOrgIds(List orgIds, String nodeType) throws Exception;

	/**
	 * 根据AreaId列表得到所有的“场所”角色id
	 */
	public List<String> getAreaRoleIdsByAreaIds(List<String> areaIds) throws Exception;
	/**根据场所fdId得到所有的“场所”角色id
	 * 
	 * @param areaId
	 * @return
	 * @throws Exception
	 */
	public List<String> getAreaRoleIdsByAreaId(String areaId) throws Exception;
}
