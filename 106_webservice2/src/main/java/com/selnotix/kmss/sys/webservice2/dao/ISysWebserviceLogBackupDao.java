package com.selnotix.kmss.sys.webservice2.dao;

import com.selnotix.kmss.common.dao.IBaseDao;

/**
 * 接口服务日志备份Dao
 * 
 */
public interface ISysWebserviceLogBackupDao extends IBaseDao {

	/**
	 * 日志备份
	 * 
	 * @param days
	 * @throws Exception
	 */
	public void backup(int days) throws Exception;

	/**
	 * 日志清理
	 * 
	 * @param days
	 * @throws Exception
	 */
	public void clear(int days) throws Exception;

}
