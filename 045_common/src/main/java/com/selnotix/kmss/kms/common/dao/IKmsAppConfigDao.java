package com.selnotix.kmss.kms.common.dao;

import com.selnotix.kmss.common.dao.IBaseDao;

import java.util.List;
import java.util.Map;

/**
 * 应用配置Dao
 */
public interface IKmsAppConfigDao extends IBaseDao {
	/**
	 * 根据配置模块的唯一标识删除所有配置信息，并将配置信息保存到配置里
	 * 
	 * @param fdModel
	 *            配置模块标识
	 * @param dataMap
	 *            配置信息
	 */
	public void add(String fdModel, Map dataMap) throws Exception;

	/**
	 * 根据配置模块的唯一标识获取所有配置信息
	 * 
	 * @param fdModel
	 *            配置模块标识
	 * @return Map 配置信息
	 */
	public Map findByModel(String fdModel) throws Exception;

	/**
	 * 根据配置模块的唯一标识获取所有配置信息
	 * 
	 * @param fdModel
	 *            配置模块标识
	 * @return List 配置信息
	 */
	public List findByModels(String fdModel) throws Exception;
	

	/**
	 * 根据配置项Key获取所有配置信息
	 * 
	 * @param fdKey
	 *            配置项key
	 * @return Map 配置信息
	 */
	public Map findByFdKey(String fdKey) throws Exception;
}
