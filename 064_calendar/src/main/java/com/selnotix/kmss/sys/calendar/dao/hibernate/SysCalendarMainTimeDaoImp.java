/*
 * Hibernate DAO for calendar time entries. Its extra method runs an HQL string as given, with no
 * bound parameters, and returns every matching row.
 */
package com.selnotix.kmss.sys.calendar.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.common.test.TimeCounter;
import com.selnotix.kmss.sys.calendar.dao.ISysCalendarMainTimeDao;

import java.util.List;

import org.hibernate.Query;

public class SysCalendarMainTimeDaoImp extends BaseDaoImp implements
		ISysCalendarMainTimeDao {

	public List findCalendarList(String hql){
		TimeCounter.logCurrentTime("Dao-findList", true, getClass());

		Query query =  getHibernateSession().createQuery(hql);

		// The closing time mark is written before list() runs, so the logged span covers only
		// query creation.
		TimeCounter.logCurrentTime("Dao-findList", false, getClass());
		return query.list();
	}
}
