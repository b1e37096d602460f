/*
 * Declares DAO access to KmsFtsearchConfig records, adding one operation that clears the default
 * flag on the other configs.
 */
package com.selnotix.kmss.kms.common.dao;

import com.selnotix.kmss.common.dao.IBaseDao;
import com.selnotix.kmss.kms.common.model.KmsFtsearchConfig;

public interface IKmsFtsearchConfigDao extends IBaseDao {
	/**
	 * 清除默认标识
	 * 
	 * @param ftsearchConfig
	 */
	public void clearDefaultFlag(KmsFtsearchConfig ftsearchConfig);
}
