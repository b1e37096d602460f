/*
 * Declares queries over SysQuartzJob rows: the earliest pending run time, an iterator over due
 * jobs, and a bulk rewrite of run types.
 */
package com.selnotix.kmss.sys.quartz.dao;

import com.selnotix.kmss.common.dao.IBaseCoreDao;
import com.selnotix.kmss.sys.quartz.model.SysQuartzJob;

import java.util.Date;
import java.util.Iterator;

public interface ISysQuartzJobDao extends IBaseCoreDao {
	
	public Date getNearestTime(boolean isDefaultExecutor, String executorServer, Date startTime);
	
	public Iterator<SysQuartzJob> getSysQuartzJobIterator(
			boolean isDefaultExecutor, String executorServer, Date startTime);
	
	public void updateHistoryData();
}
