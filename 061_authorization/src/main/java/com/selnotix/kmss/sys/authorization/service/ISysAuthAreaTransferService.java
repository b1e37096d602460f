/*
 * Declares data migration into authorization areas. It lists modules with their table info,
 * resolves table names for chosen modules, queries three sets of role information and deletes role
 * relations. transfer runs the migration plan.
 */
package com.selnotix.kmss.sys.authorization.service;

import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.sys.authorization.model.SysAuthRoleInfo;
import com.selnotix.kmss.sys.authorization.model.TableInfo;

import java.util.Map;
import java.util.Set;

/**
 * 权限区数据迁移（权限域）
 *
 */
public interface ISysAuthAreaTransferService extends IBaseService {
	
	/**
	 * 获取所有模块
	 * @return
	 */
	public Map<String, Set<TableInfo>> getAuthAreaModules();
	/**
	 * 获取所有数据表
	 * @param areaModules
	 * @return
	 */
	public Set<String> getAuthAreaTables(String[] areaModules);
	
	public Set<SysAuthRoleInfo> queryUra();
	
	public Set<SysAuthRoleInfo> queryInhRoles();
	
	public Set<SysAuthRoleInfo> queryAreaRoles();
	
	public void deleteRoleRelation();
	
	/**
	 * 执行迁移计划
	 * @throws Exception
	 */
	public void transfer() throws Exception;
}
