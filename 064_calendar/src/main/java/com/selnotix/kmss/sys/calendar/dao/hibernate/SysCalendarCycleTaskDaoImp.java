/*
 * Hibernate DAO for cycle tasks that uses the base implementation unchanged.
 */
package com.selnotix.kmss.sys.calendar.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.sys.calendar.dao.ISysCalendarCycleTaskDao;

public class SysCalendarCycleTaskDaoImp extends BaseDaoImp implements
		ISysCalendarCycleTaskDao {
	
}
