package com.selnotix.kmss.sys.authorization.dao;

import com.selnotix.kmss.common.dao.IBaseDao;
import com.selnotix.kmss.sys.authorization.model.SysAuthRoleInfo;

import java.util.Set;

/**
 * 数据库操作协议
 *
 */
public interface ISysAuthTransferOpenDao extends IBaseDao {

	/**
	 * 将角色继承关系中无效的组织数据删除
	 */
	public void deleteRoleRelation();

	/**
	 * 查询所有的角色继承关系数据
	 * 
	 * @return
	 */
	public Set<SysAuthRoleInfo> queryInhRoles();

	/**
	 * 查询所有的区域角色（的区域属性值）
	 * 
	 * @return
	 */
	public Set<SysAuthRoleInfo> queryUra();

}
