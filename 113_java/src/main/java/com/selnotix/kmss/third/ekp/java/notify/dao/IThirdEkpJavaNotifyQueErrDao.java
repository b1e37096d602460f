package com.selnotix.kmss.third.ekp.java.notify.dao;

import com.selnotix.kmss.common.dao.IBaseDao;

/**
 * Adds a clear operation, taking a day count, to the base DAO.
 */
public interface IThirdEkpJavaNotifyQueErrDao extends IBaseDao {
	/**
	 * 清理异常队列
	 * 
	 * @param days
	 * @throws Exception
	 */
	void clear(int days) throws Exception;
}
