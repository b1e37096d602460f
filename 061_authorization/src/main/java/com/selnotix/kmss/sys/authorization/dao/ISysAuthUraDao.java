package com.selnotix.kmss.sys.authorization.dao;

import com.selnotix.kmss.common.dao.IBaseDao;

/**
 * Dao接口
 *
 */
public interface ISysAuthUraDao extends IBaseDao {
	
	/**
	 * 添加联合主键
	 * @throws Exception
	 */
	public void addPrimaryKey() throws Exception;
}
