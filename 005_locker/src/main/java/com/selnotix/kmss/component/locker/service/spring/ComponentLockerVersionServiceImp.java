/*
 * Version record service whose clearHistory, run from a scheduled job, bulk-deletes every version
 * record last updated at least one day ago or with no update time, in a single HQL statement.
 */
package com.selnotix.kmss.component.locker.service.spring;

import com.selnotix.kmss.common.service.BaseCoreInnerServiceImp;
import com.selnotix.kmss.component.locker.service.IComponentLockerVersionService;
import com.selnotix.kmss.sys.quartz.interfaces.SysQuartzJobContext;

import java.util.Calendar;
import java.util.Date;

public class ComponentLockerVersionServiceImp extends BaseCoreInnerServiceImp
		implements IComponentLockerVersionService {

	@Override
	public void clearHistory(SysQuartzJobContext jobContext) throws Exception {
		jobContext.logMessage("清理开始");
		Calendar cal = Calendar.getInstance();
		// The cut-off is now minus one day; for a job run at 10:00, records updated at or before
		// 10:00 the previous day are removed.
		cal.add(Calendar.DAY_OF_MONTH, -1);
		Date fdUpdateTime = cal.getTime();
		this.getBaseDao().getHibernateSession().createQuery(
				"delete from ComponentLockerVersion componentLockerVersion where componentLockerVersion.fdUpdateTime <= :fdUpdateTime or componentLockerVersion.fdUpdateTime is null")
				.setTimestamp(
						"fdUpdateTime", fdUpdateTime)
				.executeUpdate();
		jobContext.logMessage("清理结束");
	}

}
