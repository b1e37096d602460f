/*
 * Rolls daily tag counts up into weekly records. saveCalculateWeekLog finds each day log's week
 * record by tag and TagDateUtil week date. It adds the day's count to that record and recomputes a
 * trend against the previous week's record, or queues a new record when none exists. All updates
 * are written first, then all additions. The finders query week records by exact date or by a date
 * range with extra conditions supplied by the caller.
 */
package com.selnotix.kmss.sys.tag.service.spring;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.sys.tag.model.SysTagDayLog;
import com.selnotix.kmss.sys.tag.model.SysTagTags;
import com.selnotix.kmss.sys.tag.model.SysTagWeekLog;
import com.selnotix.kmss.sys.tag.service.ISysTagWeekLogService;
import com.selnotix.kmss.sys.tag.util.TagDateUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class SysTagWeekLogServiceImp extends BaseServiceImp implements
		ISysTagWeekLogService {
	public List<SysTagWeekLog> findTagWeekLogByDate(Date date) throws Exception {
		date = TagDateUtil.getDate(date);
		HQLInfo hql = new HQLInfo();
		String whereBlock = "sysTagWeekLog.fdCountDate = :date";
		hql.setWhereBlock(whereBlock);
		hql.setParameter("date", date);
		return findList(hql);
	}

	public void saveCalculateWeekLog(List<SysTagDayLog> dayLogList)
			throws Exception {
		List<SysTagWeekLog> tempUpdatList = new ArrayList<SysTagWeekLog>();
		List<SysTagWeekLog> tempAddList = new ArrayList<SysTagWeekLog>();
		Iterator<SysTagDayLog> itera = dayLogList.iterator();
		while (itera.hasNext()) {
			SysTagDayLog sysTagDayLog = itera.next();

			Date date = sysTagDayLog.getFdCountDate();
			SysTagTags sysTagTags = sysTagDayLog.getFdSysTagTags();
			// The lookup key is the tag id plus TagDateUtil.getWeekDate of the day's date, the
			// same value that new records store as fdCountDate.
			SysTagWeekLog sysTagWeekLog = findTagWeekLogByTagAndDate(
					sysTagDayLog.getFdSysTagTags().getFdId(),
					TagDateUtil.getWeekDate(date));
			if (sysTagWeekLog != null) {
                Integer fdTimes = sysTagWeekLog.getFdTimes();
                // Adds the day's count to the stored weekly total; a null fdTimes on either log
                // throws NullPointerException.
                fdTimes = fdTimes.intValue() + sysTagDayLog.getFdTimes().intValue();
                sysTagWeekLog.setFdTimes(fdTimes);
				Date beforeDate = TagDateUtil.getBeforeWeekDate(date);
				SysTagWeekLog beforeSysTagWeekLog = findTagWeekLogByTagAndDate(
						sysTagDayLog.getFdSysTagTags().getFdId(), beforeDate);
                // The trend defaults to 3 and stays 3 when there is no previous week record or the
                // totals are equal. It becomes 2 when the previous total is higher and 1 when it
                // is lower; for example, a previous total of 10 against 4+3=7 gives 2.
                sysTagWeekLog.setFdTrend(new Integer("3"));
				if (beforeSysTagWeekLog != null) {
					if (beforeSysTagWeekLog.getFdTimes().intValue() > fdTimes.intValue()) {
                        sysTagWeekLog.setFdTrend(new Integer("2"));
					}
					if (beforeSysTagWeekLog.getFdTimes().intValue() < fdTimes.intValue()) {
                        sysTagWeekLog.setFdTrend(new Integer("1"));
					}
					if (beforeSysTagWeekLog.getFdTimes().intValue() == fdTimes.intValue()) {
                        sysTagWeekLog.setFdTrend(new Integer("3"));
					}
				}
				tempUpdatList.add(sysTagWeekLog);
			} else {
				// New records always start with trend "3", whatever the previous week held.
				tempAddList.add(initSysTagWeekLog(sysTagTags, date,
						sysTagDayLog.getFdTimes(), "3"));
			}
		}
		// Writes are deferred until after the loop, so lookups inside it see only stored week
		// records, not records queued for adding in this call.
		Iterator<SysTagWeekLog> itera1 = tempUpdatList.iterator();
		while (itera1.hasNext()) {
			SysTagWeekLog sysTagWeekLog = itera1.next();
			this.update(sysTagWeekLog);
		}
		Iterator<SysTagWeekLog> itera2 = tempAddList.iterator();
		while (itera2.hasNext()) {
			SysTagWeekLog sysTagWeekLog = itera2.next();
			this.add(sysTagWeekLog);
		}
	}

	private SysTagWeekLog findTagWeekLogByTagAndDate(String tagId, Date date)
			throws Exception {
		date = TagDateUtil.getDate(date);
		SysTagWeekLog sysTagWeekLog = null;
		HQLInfo hql = new HQLInfo();
		String whereBlock = "sysTagWeekLog.fdSysTagTags.fdId = :tagId and sysTagWeekLog.fdCountDate = :date ";
		hql.setWhereBlock(whereBlock);
		hql.setParameter("date", date);
		hql.setParameter("tagId", tagId);
		List<SysTagWeekLog> objList = this.findList(hql);
		// Only the first match is used when several rows share a tag and week date.
		if (objList.size() > 0) {
			sysTagWeekLog = objList.get(0);
		}
		return sysTagWeekLog;
	}

	private SysTagWeekLog initSysTagWeekLog(SysTagTags sysTagTags, Date date,
			Integer count, String trend) throws Exception {
		SysTagWeekLog rntObj = new SysTagWeekLog();
        rntObj.setFdTrend(new Integer(trend));
		rntObj.setFdSysTagTags(sysTagTags);
        rntObj.setFdTimes(count);
		rntObj.setFdCountDate(TagDateUtil.getWeekDate(date));
		return rntObj;
	}

	public List<SysTagWeekLog> findTagWeekLogByDate(Date startDate,
			Date endDate, String whereBlock, String orderBy) throws Exception {
		HQLInfo hql = new HQLInfo();
		List<SysTagWeekLog> rtnList = new ArrayList<SysTagWeekLog>();
		String tempWhereBlock = "";
		// A null start date returns an empty list without querying. A null end date leaves the
		// range open; otherwise the end date is exclusive.
		if (startDate == null) {
			return rtnList;
		}
		tempWhereBlock += "sysTagWeekLog.fdCountDate >= :startDate";
		hql.setParameter("startDate", TagDateUtil.getDate(startDate));
		if (endDate != null) {
			tempWhereBlock += " and " + "sysTagWeekLog.fdCountDate < :endDate";
			hql.setParameter("endDate", TagDateUtil.getDate(endDate));
		}
		// whereBlock and orderBy are appended as raw HQL text, so callers must write them against
		// the sysTagWeekLog alias.
		if (StringUtil.isNotNull(whereBlock)) {
			tempWhereBlock += " and " + whereBlock;
		}
		if (StringUtil.isNotNull(orderBy)) {
			tempWhereBlock += " order by " + orderBy;
		}
		hql.setWhereBlock(tempWhereBlock);
		rtnList = findList(hql);
		return rtnList;
	}
}
