/*
 * Data access for notify mapping records, plus an age-based cleanup taking a count of days.
 */
package com.selnotix.kmss.third.ekp.java.notify.dao;

import com.selnotix.kmss.common.dao.IBaseDao;

public interface IThirdEkpJavaNotifyMappDao extends IBaseDao {
	/**
	 * 清理已完成待办的映射记录
	 * 
	 * @param days
	 * @throws Exception
	 */
	void cleanFinishedNotifyMapp(int days) throws Exception;

}
