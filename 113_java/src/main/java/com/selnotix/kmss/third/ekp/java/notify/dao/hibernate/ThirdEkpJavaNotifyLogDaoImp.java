/*
 * Stores notify log records and stamps a creation time when one is absent. It also bulk-deletes
 * logs created before a cutoff a given number of days back.
 */
package com.selnotix.kmss.third.ekp.java.notify.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.third.ekp.java.notify.dao.IThirdEkpJavaNotifyLogDao;
import com.selnotix.kmss.third.ekp.java.notify.model.ThirdEkpJavaNotifyLog;

import java.util.Calendar;
import java.util.Date;

import org.hibernate.query.Query;

public class ThirdEkpJavaNotifyLogDaoImp extends BaseDaoImp implements
		IThirdEkpJavaNotifyLogDao {
	@Override
	public String add(IBaseModel modelObj) throws Exception {
		ThirdEkpJavaNotifyLog thirdEkpJavaNotifyLog = (ThirdEkpJavaNotifyLog) modelObj;
		// Only a null time is replaced, so a creation time the caller set is kept. Any other model
		// type fails the cast with ClassCastException.
		if (thirdEkpJavaNotifyLog.getDocCreateTime() == null) {
			thirdEkpJavaNotifyLog.setDocCreateTime(new Date());
		}
		return super.add(thirdEkpJavaNotifyLog);
	}

	@Override
	public void clear(int days) throws Exception {
		Query query = super
				.getSession()
				.createQuery(
						"delete from com.selnotix.kmss.third.ekp.java.notify.model.ThirdEkpJavaNotifyLog where docCreateTime<:date");
		// The cutoff is now minus the given days, at the same clock time. A call at 10:00 with
		// days 7 deletes logs created before 10:00 seven days earlier, and days 0 deletes every
		// log older than the call.
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, -days);
		query.setParameter("date", c.getTime());
		query.executeUpdate();
	}

}
