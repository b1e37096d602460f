package com.selnotix.kmss.sys.modeling.auth.dao;

import com.selnotix.kmss.common.dao.IBaseDao;

import java.util.List;

/**
 * 自定义应用角色DAO
 * 
 */
public interface ISysModelingAuthRoleDao extends IBaseDao {

	/**
	 * 根据组织架构对象Id获取所有角色别名集合
	 * 
	 * @param  orgIds        组织架构对象Id列表
	 * @return List          返回的角色别名集合
	 */
	public List getRoleAliasesByOrgIds(List orgIds) throws Exception;

	/**
	 * 根据组织架构对象Id获取所有角色Id集合
	 * 
	 * @param  orgIds        组织架构对象Id列表
	 * @return List          返回的角色集合ID
	 */
	public List getRoleIdsByOrgIds(List orgIds) throws Exception ;
}
