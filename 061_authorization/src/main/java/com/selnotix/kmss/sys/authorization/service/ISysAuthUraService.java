package com.selnotix.kmss.sys.authorization.service;

import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.sys.authorization.model.SysAuthUra;

import java.util.List;

/**
 * Besides lookups, holds one-off upgrade steps for the relation table.
 */
public interface ISysAuthUraService extends IBaseService {
	/**
	 * 获取用户的角色列表
	 * 
	 * @desc
	 * @param orgId
	 * @param areaId
	 * @return
	 * @throws Exception
	 */
	public List<SysAuthUra> findList(String orgId, String areaId) throws Exception;

	/**
	 * 升级：更新关系表中的旧数据
	 * 
	 * @throws Exception
	 */
	public void updateOldData() throws Exception;

	/**
	 * 升级：添加主键
	 * 
	 * @throws Exception
	 */
	public void addPrimaryKey() throws Exception;
}
