package com.selnotix.kmss.kms.common.dao;

import com.selnotix.kmss.common.dao.IBaseDao;

/**
 * Adds a share-count query to the operations inherited from IBaseDao.
 */
public interface IKmsShareMainDao extends IBaseDao {

	/**
	 * 获取文档的转发数量
	 * 
	 * @param fdModelId
	 *            对应panel页面 kmsWikiMain.fdId 或者其他模块具有唯一id的属性
	 * @param fdModelName
	 * @return
	 * @throws Exception
	 */
	public Object getShareAmount(String fdModelId, String fdModelName)
			throws Exception;
}
