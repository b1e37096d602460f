/*
 * Purges delete-log records older than two months with one HQL bulk delete against this DAO's own
 * model name.
 */
package com.selnotix.kmss.sys.xform.maindata.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.sys.xform.maindata.dao.ISysFormMainDataDeleteLogDao;

import java.util.Calendar;
import java.util.Date;

/**
 * 在hibernate中实现SysFormMainDataDeleteLog的数据访问方法
 */
public class SysFormMainDataDeleteLogDaoImp extends BaseDaoImp
		implements
			ISysFormMainDataDeleteLogDao {
	@Override
	public void clean() throws Exception {
		Calendar backupCal = Calendar.getInstance();
		// Example: run on 15 May, the cutoff is 15 March. Calendar clamps to month end, so run on
		// 30 April it gives the end of February.
		backupCal.add(Calendar.MONTH, -2);
		Date backupDate = backupCal.getTime();
		// setDate binds a date-only value, so rows from before the cutoff day are deleted.
		this.getSession()
				.createQuery("delete " + this.getModelName()
						+ " where fdDeleteTime<:backupdate")
				.setDate("backupdate", backupDate).executeUpdate();
	}
}
