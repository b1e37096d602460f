/*
 * Stores notify mapping records and stamps a creation time when one is absent. It also deletes old
 * mappings whose notify id no longer matches any to-do record.
 */
package com.selnotix.kmss.third.ekp.java.notify.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.third.ekp.java.notify.dao.IThirdEkpJavaNotifyMappDao;
import com.selnotix.kmss.third.ekp.java.notify.model.ThirdEkpJavaNotifyMapp;

import java.util.Calendar;
import java.util.Date;

import org.hibernate.query.Query;

public class ThirdEkpJavaNotifyMappDaoImp extends BaseDaoImp implements
		IThirdEkpJavaNotifyMappDao {

	@Override
	public String add(IBaseModel modelObj) throws Exception {
		ThirdEkpJavaNotifyMapp thirdEkpJavaNotifyMapp = (ThirdEkpJavaNotifyMapp) modelObj;
		// A creation time set by the caller is kept; only null is replaced with the current time.
		if (thirdEkpJavaNotifyMapp.getDocCreateTime() == null) {
			thirdEkpJavaNotifyMapp.setDocCreateTime(new Date());
		}
		return super.add(thirdEkpJavaNotifyMapp);
	}

	@Override
	public void cleanFinishedNotifyMapp(int days) throws Exception {
		// A row is deleted only when both conditions hold: it was created before the cutoff, and
		// its fdNotifyId is not among the SysNotifyTodo ids. Mappings of to-dos that still exist
		// survive however old they are.
		Query query = super
				.getSession()
				.createQuery(
						"delete from com.selnotix.kmss.third.ekp.java.notify.model.ThirdEkpJavaNotifyMapp where docCreateTime<:date and fdNotifyId not in (select fdId from com.selnotix.kmss.sys.notify.model.SysNotifyTodo)");
		Calendar c = Calendar.getInstance();
		// With days 30, the cutoff is exactly 30 days before the call, to the millisecond.
		c.add(Calendar.DATE, -days);
		query.setParameter("date", c.getTime());
		query.executeUpdate();
	}

}
