/*
 * Data-access contract for cycle tasks, adding nothing to the base DAO.
 */
package com.selnotix.kmss.sys.calendar.dao;

import com.selnotix.kmss.common.dao.IBaseDao;

public interface ISysCalendarCycleTaskDao extends IBaseDao {


}
