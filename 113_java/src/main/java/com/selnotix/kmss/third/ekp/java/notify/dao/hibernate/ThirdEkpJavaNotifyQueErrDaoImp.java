/*
 * Bulk-deletes queued error rows older than a number of days with one HQL delete, which does not
 * load or cascade through the entities.
 */
package com.selnotix.kmss.third.ekp.java.notify.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.third.ekp.java.notify.dao.IThirdEkpJavaNotifyQueErrDao;

import java.util.Calendar;

import org.hibernate.query.Query;

public class ThirdEkpJavaNotifyQueErrDaoImp extends BaseDaoImp implements
		IThirdEkpJavaNotifyQueErrDao {

	@Override
	public void clear(int days) throws Exception {
		Query query = super
				.getSession()
				.createQuery(
						"delete from com.selnotix.kmss.third.ekp.java.notify.model.ThirdEkpJavaNotifyQueErr where docCreateTime<:date");
		Calendar c = Calendar.getInstance();
		// With days = 30 the cutoff is now minus 30 days, and the strict < keeps rows created
		// exactly at the cutoff; days = 0 removes everything created before now.
		c.add(Calendar.DATE, -days);
		query.setParameter("date", c.getTime());
		query.executeUpdate();
	}
}
