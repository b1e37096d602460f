/*
 * Data-access contract for main calendar entries, adding nothing to the base DAO.
 */
package com.selnotix.kmss.sys.calendar.dao;

import com.selnotix.kmss.common.dao.IBaseDao;

public interface ISysCalendarMainDao extends IBaseDao {

}
