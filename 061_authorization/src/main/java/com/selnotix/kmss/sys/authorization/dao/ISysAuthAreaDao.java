package com.selnotix.kmss.sys.authorization.dao;

import com.selnotix.kmss.common.dao.IBaseDao;
import com.selnotix.kmss.sys.authorization.model.SysAuthAreaInfo;

import java.util.List;

/**
 * Dao接口
 */
public interface ISysAuthAreaDao extends IBaseDao {

	/**
	 * 查找场所列表
	 * 
	 * @return
	 * @throws Exception
	 */
	public List<SysAuthAreaInfo> findAllAreaInfo() throws Exception;

	/**
	 * @param params
	 *            二维列表，每一行包含数据为：模块英文名, modelName, 场所隔离, SysAuthConstant.AreaIsolation,
	 *            当前场所id, areaId
	 * @return 有权使用条件受数据字典场所隔离控制的场所id=areaId的人员列表
	 * @throws Exception
	 */
	public List<Object> getAreaByIsolation(List<Object[]> params)
			throws Exception;

	/**
	 * @param params 二维列表，每一行包含数据为：模块英文名, modelName, 场所隔离, SysAuthConstant.AreaIsolation, 当前场所id, areaId
	 * @param selectBlock 查询的字段
	 * @return 有权使用条件受数据字典场所隔离控制的场所id=areaId的人员列表
	 * @throws Exception
	 */
	public List<Object> getAreaByIsolation(List<Object[]> params, String selectBlock)
			throws Exception;
}
