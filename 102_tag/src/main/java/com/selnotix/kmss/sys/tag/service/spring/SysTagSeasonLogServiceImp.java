/*
 * Keeps one record per tag and season, built from daily tag logs. For each day log,
 * saveCalculateSeasonLog maps the date with TagDateUtil.getSeasonDate and looks up the stored
 * record for that tag and season. It adds the day's count to an existing record and sets a trend
 * against the previous season, or it queues a new record with the day's count. Updates are written
 * before inserts, and both wait until every day log has been read.
 */
package com.selnotix.kmss.sys.tag.service.spring;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.sys.tag.model.SysTagDayLog;
import com.selnotix.kmss.sys.tag.model.SysTagSeasonLog;
import com.selnotix.kmss.sys.tag.model.SysTagTags;
import com.selnotix.kmss.sys.tag.service.ISysTagSeasonLogService;
import com.selnotix.kmss.sys.tag.util.TagDateUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * 标签季度统计实体类接口实现类
 */

public class SysTagSeasonLogServiceImp extends BaseServiceImp implements
		ISysTagSeasonLogService {

	/**
	 * The range is half-open: start inclusive, end exclusive, both normalised first through
	 * TagDateUtil.getDate.
	 */
	public List<SysTagSeasonLog> findTagSeasonLogByDate(Date startDate,Date endDate) throws Exception{
		startDate=TagDateUtil.getDate(startDate);
		endDate=TagDateUtil.getDate(endDate);
		HQLInfo hql=new HQLInfo();
		String whereBlock="sysTagSeasonLog.fdCountDate >= :startDate and sysTagSeasonLog.fdCountDate < :endDate";
		hql.setWhereBlock(whereBlock);
		hql.setParameter("startDate",startDate);
		hql.setParameter("endDate",endDate);
		List<SysTagSeasonLog> rtnList=this.findList(hql);
		return rtnList;
	}
	
	public void saveCalculateSeasonLog(List<SysTagDayLog> dayLogList) throws Exception {
		List<SysTagSeasonLog> tempUpdatList=new ArrayList<SysTagSeasonLog>();
		List<SysTagSeasonLog> tempAddList=new ArrayList<SysTagSeasonLog>();
		Iterator<SysTagDayLog> itera=dayLogList.iterator();
		while(itera.hasNext()){
			SysTagDayLog sysTagDayLog=itera.next();
			Date date=sysTagDayLog.getFdCountDate();
			SysTagTags sysTagTags=sysTagDayLog.getFdSysTagTags();
			// The lookup key is the season date from getSeasonDate, which initSysTagSeasonLog also
			// stores, so day logs of one season meet the same record.
			SysTagSeasonLog sysTagSeasonLog=this.findTagSeasonLogByTagAndDate(sysTagDayLog.getFdSysTagTags().getFdId(), TagDateUtil.getSeasonDate(date));
			if(sysTagSeasonLog!=null){
				Integer fdTimes=sysTagSeasonLog.getFdTimes();
				// Auto-unboxing makes a null count on either side throw NullPointerException.
				fdTimes=fdTimes+sysTagDayLog.getFdTimes();
				sysTagSeasonLog.setFdTimes(fdTimes);
				Date beforeDate=TagDateUtil.getBeforeSeasonDate(date);
				SysTagSeasonLog beforeSysTagSeasonLog=findTagSeasonLogByTagAndDate(sysTagDayLog.getFdSysTagTags().getFdId(), beforeDate);
				// When the previous season has no record, the trend stays at 3. Otherwise it is 2
				// when that season was higher, 1 when lower and 3 when equal. For example, a
				// previous count of 12 and a new total of 9 give 2.
				sysTagSeasonLog.setFdTrend(new Integer("3"));
				if(beforeSysTagSeasonLog!=null){
					if(beforeSysTagSeasonLog.getFdTimes()>fdTimes){
						sysTagSeasonLog.setFdTrend(new Integer("2"));
					}
					if(beforeSysTagSeasonLog.getFdTimes()<fdTimes){
						sysTagSeasonLog.setFdTrend(new Integer("1"));	
					}
					// Integer == would test object identity, so the values are compared through
					// intValue.
					if(beforeSysTagSeasonLog.getFdTimes().intValue()==fdTimes.intValue()){
						sysTagSeasonLog.setFdTrend(new Integer("3"));
					}
				}
				tempUpdatList.add(sysTagSeasonLog);
			}else{
				tempAddList.add(initSysTagSeasonLog(sysTagTags,date,sysTagDayLog.getFdTimes(),"3"));
			}
		}
		Iterator<SysTagSeasonLog> itera1=tempUpdatList.iterator();
		while(itera1.hasNext()){
			SysTagSeasonLog sysTagSeasonLog=itera1.next();
			this.update(sysTagSeasonLog);
		}
		Iterator<SysTagSeasonLog> itera2=tempAddList.iterator();
		while(itera2.hasNext()){
			SysTagSeasonLog sysTagSeasonLog=itera2.next();
			this.add(sysTagSeasonLog);
		}
	}
	
	/**
	 * Returns the first match for the tag and the normalised date, or null. Callers always pass a
	 * date already mapped to a season.
	 */
	private SysTagSeasonLog findTagSeasonLogByTagAndDate(String tagId,Date date)throws Exception{
		date = TagDateUtil.getDate(date);
		SysTagSeasonLog sysTagSeasonLog = null;
		HQLInfo hql=new HQLInfo();
		String whereBlock="sysTagSeasonLog.fdSysTagTags.fdId = :tagId and sysTagSeasonLog.fdCountDate = :date ";
		hql.setWhereBlock(whereBlock);
		hql.setParameter("date",date);
		hql.setParameter("tagId",tagId);
		List<SysTagSeasonLog> objList=this.findList(hql);
		if(objList.size()>0){
			sysTagSeasonLog=objList.get(0);
		}
		return sysTagSeasonLog;
	}
	
	/**
	 * The new record is not saved here; the caller adds it after the loop.
	 */
	private SysTagSeasonLog initSysTagSeasonLog(SysTagTags sysTagTags,Date date,Integer count,String trend)throws Exception{
		SysTagSeasonLog rntObj=new SysTagSeasonLog();
		rntObj.setFdTrend(new Integer(trend));
		rntObj.setFdSysTagTags(sysTagTags);
		rntObj.setFdTimes(count);
		rntObj.setFdCountDate(TagDateUtil.getSeasonDate(date));
		return rntObj;
	}


}
