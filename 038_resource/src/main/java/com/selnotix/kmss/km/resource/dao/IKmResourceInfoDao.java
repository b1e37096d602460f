package com.selnotix.kmss.km.resource.dao;

import com.selnotix.kmss.common.dao.IBaseDao;

/**
 * 资源信息 数据访问接口
 * 
 */
public interface IKmResourceInfoDao extends IBaseDao {
	/**
	 * 取分类下当前最大的资源流水号
	 */
	public Long getCurrentFlowNumber(String CategoryId) throws Exception;

	/**
	 * 查找该资源最近一条预订记录
	 * @return 该预订记录的文档状态
	 * @throws Exception
	 */
	public String searchBlock(String id) throws Exception;
}
