/*
 * Hibernate queries over SysQuartzJob that match enabled jobs either by run type 4 or by one named
 * run server. getNearestTime finds the next run time inside a two-hour horizon,
 * getSysQuartzJobIterator streams the jobs due by a given time, and updateHistoryData moves
 * server-less rows to run type 4.
 */
package com.selnotix.kmss.sys.quartz.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseCoreInnerDaoImp;
import com.selnotix.kmss.common.dao.HQLParameter;
import com.selnotix.kmss.sys.quartz.SysQuartzConfig;
import com.selnotix.kmss.sys.quartz.dao.ISysQuartzJobDao;
import com.selnotix.kmss.sys.quartz.model.SysQuartzJob;
import com.selnotix.kmss.util.HQLUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.hibernate.query.Query;

public class SysQuartzJobDaoImp extends BaseCoreInnerDaoImp implements
		ISysQuartzJobDao, SysQuartzConfig {

	@Override
	public Date getNearestTime(
			boolean isDefaultExecutor, String executorServer, Date startTime) {
		List<HQLParameter> hqlParameters = new ArrayList<HQLParameter>();
		StringBuffer hql = new StringBuffer("select min(fdRunTime) from SysQuartzJob"
				+ " where fdEnabled= :fdEnabled");
		hqlParameters.add(new HQLParameter("fdEnabled", Boolean.valueOf(true)));
		// The default executor takes run type 4 jobs; any other executor takes only jobs pinned to
		// its own server name.
		if (isDefaultExecutor) {
			hql.append(" and fdRunType=").append(4);
		} else {
			hql.append(" and fdRunServer=:server");
			hqlParameters.add(new HQLParameter("server", executorServer));
		}
		if (startTime != null) {
			hql.append(" and fdRunTime>:after");
			hqlParameters.add(new HQLParameter("after", startTime));
		}
		// 两小时以后进行统计没有任何意义
		Date before = new Date(System.currentTimeMillis()
				+ 7200000L);
		// The upper bound is now plus 7,200,000 ms (two hours), so jobs due later are ignored and
		// the result never lies beyond that point.
		hql.append(" and fdRunTime<=:before");
		hqlParameters.add(new HQLParameter("before", before));
		Query query = super.getSession().createQuery(hql.toString());
		HQLUtil.setParameters(query, hqlParameters);
		Date rtnVal = null;
		Iterator<?> iterator = query.iterate();
		// min() without group by yields one row even when nothing matches, and that row holds
		// null, so the null test below handles the empty case.
		if (iterator.hasNext()) {
			rtnVal = (Date) iterator.next();
		}
		// Example: at 10:00 with no matching job the result is 12:00; a result earlier than
		// startTime is raised to startTime.
		if (rtnVal == null) {
			rtnVal = before;
		} else if(startTime != null && startTime.getTime() > rtnVal.getTime()){
			rtnVal = startTime;
		}
		return rtnVal;
	}
	
	@Override
	public Iterator<SysQuartzJob> getSysQuartzJobIterator(
			boolean isDefaultExecutor, String executorServer, Date date) {
		List<HQLParameter> hqlParameters = new ArrayList<HQLParameter>();
		StringBuffer hql = new StringBuffer("from SysQuartzJob"
				+ " where fdEnabled = :fdEnabled");
		hqlParameters.add(new HQLParameter("fdEnabled", Boolean.valueOf(true)));
		if (isDefaultExecutor) {
			hql.append(" and fdRunType=").append(4);
		} else {
			hql.append(" and fdRunServer=:server");
			hqlParameters.add(new HQLParameter("server", executorServer));
		}
		// Ascending fdRunTime hands out the most overdue jobs first.
		hql.append(" and fdRunTime<=:date order by fdRunTime");
		hqlParameters.add(new HQLParameter("date", date));
		Query query = super.getSession().createQuery(hql.toString());
		HQLUtil.setParameters(query, hqlParameters);
		return query.iterate();
	}

	@Override
	public void updateHistoryData() {
		// The explicit null test is needed because fdRunType<>4 is not true for a null column, so
		// those rows would otherwise stay unchanged.
		String hql = "update SysQuartzJob set fdRunType=4"
				+ " where fdRunServer is null and (fdRunType is null or fdRunType<>4)";
		super.getSession().createQuery(hql).executeUpdate();
	}
}
