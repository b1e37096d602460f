/*
 * Extends the base DAO contract with a count of supervise records, which can be filtered by model
 * id and model name.
 */
package com.selnotix.kmss.km.supervise.dao;

import com.selnotix.kmss.common.dao.IBaseDao;

public interface IKmSuperviseMainDao extends IBaseDao {

	/**
	 * 返回督办数量
	 * @param modelId
     * @param modelName
	 */
	public int getSuperviseCount(String modelId, String modelName)
			throws Exception;
}
