/*
 * Deletes stored WebService call logs older than a configured number of days, run as a scheduled
 * job that reports progress through the job context. It reads the retention days from a new
 * SysNotifyConfig, turns them into a cutoff date, and removes older rows with one bulk HQL delete.
 */
package com.selnotix.kmss.sys.notify.service.spring;

import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.sys.notify.model.SysNotifyConfig;
import com.selnotix.kmss.sys.notify.model.SysNotifyWebServiceLog;
import com.selnotix.kmss.sys.notify.service.ISysNotifyWebServiceLogService;
import com.selnotix.kmss.sys.quartz.interfaces.SysQuartzJobContext;

import java.util.Calendar;
import java.util.Date;

public class SysNotifyWebServiceLogServiceImp extends BaseServiceImp
		implements ISysNotifyWebServiceLogService {

	@Override
	public void clear(SysQuartzJobContext jobContext) throws Exception {
		SysNotifyConfig config = new SysNotifyConfig();
		Integer day = config.getClDayWebService();
		// A null or 0 setting means retention is off, so the job logs that and returns before any
		// delete.
		if (day == null || day == 0) {
			jobContext.logMessage("后台配置不清理该日志，本次任务忽略");
			return;
		}
		// 至少清理30天之前的数据
		if (day < 30) {
			day = 30;
		}
		Calendar calendar = Calendar.getInstance();
		// With 45 configured, the cutoff is now minus 45 days; a setting of 10 was raised to 30
		// above, so the cutoff is now minus 30 days.
		calendar.add(Calendar.DAY_OF_YEAR, -day);
		Date time = calendar.getTime();

		jobContext.logMessage("开始清理" + day + "天前的WebService日志");

		String hql = "delete " + SysNotifyWebServiceLog.class.getName() + " where fdCreateTime < :time";
		// The delete runs in the database without loading entities, and executeUpdate returns the
		// number of removed rows for the final message.
		int count = getBaseDao().getHibernateSession().createQuery(hql).setParameter("time", time).executeUpdate();

		jobContext.logMessage("已经清除 " + count + " 条 " + day + "天前的WebService日志");
	}

}
