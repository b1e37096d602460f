/*
 * Data-access contract for calendar authorization records, adding nothing to the base DAO.
 */
package com.selnotix.kmss.sys.calendar.dao;

import com.selnotix.kmss.common.dao.IBaseDao;

public interface ISysCalendarAuthDao extends IBaseDao {

}
