/*
 * Data-access contract for calendar share groups, adding nothing to the base DAO.
 */
package com.selnotix.kmss.sys.calendar.dao;

import com.selnotix.kmss.common.dao.IBaseDao;

public interface ISysCalendarShareGroupDao extends IBaseDao {

}
