package com.selnotix.kmss.third.ekp.java.notify.dao;

import com.selnotix.kmss.common.dao.IBaseDao;

/**
 * Adds a clear operation, taking an age in days, to the base DAO.
 */
public interface IThirdEkpJavaNotifyLogDao extends IBaseDao {
	/**
	 * 清理超时日志
	 * 
	 * @param days
	 * @throws Exception
	 */
	void clear(int days) throws Exception;

}
