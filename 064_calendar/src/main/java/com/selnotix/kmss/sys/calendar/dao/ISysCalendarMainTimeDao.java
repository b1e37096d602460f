/*
 * Data-access contract for calendar time entries that adds one query taking a raw HQL string.
 */
package com.selnotix.kmss.sys.calendar.dao;

import com.selnotix.kmss.common.dao.IBaseDao;

import java.util.List;

public interface ISysCalendarMainTimeDao extends IBaseDao {

	public List findCalendarList(String hql) throws Exception;

}
