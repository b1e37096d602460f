/*
 * Extends the base DAO with one clear operation; the Hibernate implementation bulk-deletes
 * unavailable or expired cache rows.
 */
package com.selnotix.kmss.sys.authentication.identity.dao;

import com.selnotix.kmss.common.dao.IBaseDao;

public interface ISysIdentityValidationCacheDao extends IBaseDao {

	/**
	 * 清理缓存
	 * 
	 * @throws Exception
	 */
	public void clear() throws Exception;

}
