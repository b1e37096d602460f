package com.selnotix.kmss.sys.authorization.dao;

import com.selnotix.kmss.common.dao.IBaseDao;
import com.selnotix.kmss.sys.authorization.model.SysAuthRoleInfo;

import java.util.Set;

/**
 * 转为旧授权体系数据库操作协议
 *
 */
public interface ISysAuthTransferCloseDao extends IBaseDao {

	/**
	 * 查询所有的区域角色（的区域属性值）
	 * 
	 * @return
	 */
	public Set<SysAuthRoleInfo> queryAreaRoles();

	/**
	 * 删除所有角色
	 */
	public void deleteRoles();

}
