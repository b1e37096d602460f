/*
 * Rolls daily tag counts up into one stored record per tag and month. saveCalculateMonthLog finds
 * each day log's month record by tag id and the month date from TagDateUtil.getMonthDate. If a
 * record exists, it adds the day's count and compares the new total with the previous month's
 * record to set the trend. If none exists, it builds a new record through initSysTagMonthLog. It
 * writes every update first and every insert last, after the whole list has been read.
 */
package com.selnotix.kmss.sys.tag.service.spring;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.sys.tag.model.SysTagDayLog;
import com.selnotix.kmss.sys.tag.model.SysTagMonthLog;
import com.selnotix.kmss.sys.tag.model.SysTagTags;
import com.selnotix.kmss.sys.tag.service.ISysTagMonthLogService;
import com.selnotix.kmss.sys.tag.util.TagDateUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * 标签月统计实体类接口实现类
 */

public class SysTagMonthLogServiceImp extends BaseServiceImp implements
		ISysTagMonthLogService {

	/**
	 * Returns records with a count date on or after the normalised start and strictly before the
	 * normalised end, so a record dated exactly at endDate is left out.
	 */
	public List<SysTagMonthLog> findTagMonthLogByDate(Date startDate,Date endDate) throws Exception{
		startDate=TagDateUtil.getDate(startDate);
		endDate=TagDateUtil.getDate(endDate);
		HQLInfo hql=new HQLInfo();
		String whereBlock="sysTagMonthLog.fdCountDate >= :startDate and sysTagMonthLog.fdCountDate < :endDate";
		hql.setWhereBlock(whereBlock);
		hql.setParameter("startDate",startDate);
		hql.setParameter("endDate",endDate);
		List<SysTagMonthLog> rtnList=this.findList(hql);
		return rtnList;
	}
	
	public void saveCalculateMonthLog(List<SysTagDayLog> dayLogList) throws Exception {
		List<SysTagMonthLog> tempUpdatList=new ArrayList<SysTagMonthLog>();
		List<SysTagMonthLog> tempAddList=new ArrayList<SysTagMonthLog>();
		Iterator<SysTagDayLog> itera=dayLogList.iterator();
		while(itera.hasNext()){
			SysTagDayLog sysTagDayLog=itera.next();
			Date date=sysTagDayLog.getFdCountDate();
			SysTagTags sysTagTags=sysTagDayLog.getFdSysTagTags();
			// The month key is the day's date mapped by getMonthDate, the same mapping
			// initSysTagMonthLog stores, so later day logs of that month find this record.
			SysTagMonthLog sysTagMonthLog=this.findTagMonthLogByTagAndDate(sysTagDayLog.getFdSysTagTags().getFdId(), TagDateUtil.getMonthDate(date));
			if(sysTagMonthLog!=null){
				Integer fdTimes=sysTagMonthLog.getFdTimes();
				// Both counts are unboxed here, so a null count on either record throws
				// NullPointerException.
				fdTimes=fdTimes+sysTagDayLog.getFdTimes();
				sysTagMonthLog.setFdTimes(fdTimes);
				Date beforeDate=TagDateUtil.getBeforeMonthDate(date);
				SysTagMonthLog beforeSysTagMonthLog=findTagMonthLogByTagAndDate(sysTagDayLog.getFdSysTagTags().getFdId(), beforeDate);
				// Trend starts at 3 and stays 3 when the previous month has no record. Otherwise
				// it becomes 2 when the previous month was higher, 1 when lower and 3 when equal.
				// For example, previous 40 and new total 55 give 1.
				sysTagMonthLog.setFdTrend(new Integer("3"));
				if(beforeSysTagMonthLog!=null){
					if(beforeSysTagMonthLog.getFdTimes()>fdTimes){
						sysTagMonthLog.setFdTrend(new Integer("2"));
					}
					if(beforeSysTagMonthLog.getFdTimes()<fdTimes){
						sysTagMonthLog.setFdTrend(new Integer("1"));	
					}
					// intValue is needed because == on two Integer objects compares identity, not
					// value.
					if(beforeSysTagMonthLog.getFdTimes().intValue()==fdTimes.intValue()){
						sysTagMonthLog.setFdTrend(new Integer("3"));
					}
				}
				tempUpdatList.add(sysTagMonthLog);	
			}else{
				tempAddList.add(initSysTagMonthLog(sysTagTags,date,sysTagDayLog.getFdTimes(),"3"));
			}
		}
		Iterator<SysTagMonthLog> itera1=tempUpdatList.iterator();
		while(itera1.hasNext()){
			SysTagMonthLog sysTagMonthLog=itera1.next();
			this.update(sysTagMonthLog);
		}
		Iterator<SysTagMonthLog> itera2=tempAddList.iterator();
		while(itera2.hasNext()){
			SysTagMonthLog sysTagMonthLog=itera2.next();
			this.add(sysTagMonthLog);
		}
	}
	
	/**
	 * Returns the first record matching the tag and the normalised date, or null when none
	 * matches; callers pass dates already mapped to a month by TagDateUtil.
	 */
	private SysTagMonthLog findTagMonthLogByTagAndDate(String tagId,Date date)throws Exception{
		date=TagDateUtil.getDate(date);
		SysTagMonthLog sysTagMonthLog=null;
		HQLInfo hql=new HQLInfo();
		String whereBlock="sysTagMonthLog.fdSysTagTags.fdId = :tagId and sysTagMonthLog.fdCountDate = :date ";
		hql.setWhereBlock(whereBlock);
		hql.setParameter("date",date);
		hql.setParameter("tagId",tagId);
		List<SysTagMonthLog> objList=this.findList(hql);
		if(objList.size()>0){
			sysTagMonthLog=objList.get(0);
		}
		return sysTagMonthLog;
	}
	
	/**
	 * Builds an unsaved record whose count date is mapped through getMonthDate, matching the key
	 * that lookups for the same month use.
	 */
	private SysTagMonthLog initSysTagMonthLog(SysTagTags sysTagTags,Date date,Integer count,String trend)throws Exception{
		SysTagMonthLog rntObj=new SysTagMonthLog();
		rntObj.setFdTrend(new Integer(trend));
		rntObj.setFdSysTagTags(sysTagTags);
		rntObj.setFdTimes(count);
		rntObj.setFdCountDate(TagDateUtil.getMonthDate(date));
		return rntObj;
	}


}
