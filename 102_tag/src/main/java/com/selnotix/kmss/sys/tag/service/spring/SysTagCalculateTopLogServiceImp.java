/*
 * Rebuilds three stored hot-tag rankings (data type 1 for yesterday, 2 for the last week, 3 for
 * the last year) from tag day logs. For each type, the previous ranking is read first. Newly
 * counted tags come first. Previous entries whose tag is no longer counted are appended as copies,
 * and then every entry is renumbered. compareTopTrend marks each entry as rising, falling or level
 * against its old position. Only after that are the old rows of that type deleted with cleanTopLog
 * and the new list saved.
 */
package com.selnotix.kmss.sys.tag.service.spring;

import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.sys.tag.model.SysTagDayLog;
import com.selnotix.kmss.sys.tag.model.SysTagTopLog;
import com.selnotix.kmss.sys.tag.service.ISysTagCalculateTopLogService;
import com.selnotix.kmss.sys.tag.service.ISysTagDayLogService;
import com.selnotix.kmss.sys.tag.service.ISysTagMonthLogService;
import com.selnotix.kmss.sys.tag.service.ISysTagSearchRecordService;
import com.selnotix.kmss.sys.tag.service.ISysTagSeasonLogService;
import com.selnotix.kmss.sys.tag.service.ISysTagTopLogService;
import com.selnotix.kmss.sys.tag.service.ISysTagWeekLogService;
import com.selnotix.kmss.sys.tag.service.ISysTagYearLogService;
import com.selnotix.kmss.sys.tag.util.TagDateUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.hibernate.Query;
import org.hibernate.Session;

/***
 * 更新热搜排行
 * 
 */
public class SysTagCalculateTopLogServiceImp extends BaseServiceImp implements ISysTagCalculateTopLogService{

	/**
	 * Services are injected through the setters at the end of the class. The calculation itself
	 * reads sysTagDayLogService and sysTagTopLogService.
	 */
	ISysTagSearchRecordService sysTagSearchRecordService =null;
	
	ISysTagDayLogService sysTagDayLogService =null;

	ISysTagWeekLogService sysTagWeekLogService =null;
	
	ISysTagMonthLogService sysTagMonthLogService =null;
	
	ISysTagSeasonLogService sysTagSeasonLogService =null;
	
	ISysTagYearLogService sysTagYearLogService =null;
	
	ISysTagTopLogService sysTagTopLogService =null;
	
	/**
	 * The three rankings run in this order, and each one deletes and rewrites only its own data
	 * type. An exception in one step stops the steps after it.
	 */
	public void saveCalculateTopLog(Date date)  throws Exception{
		//昨天热搜
		saveCalculateYesterdayHot(date);
		//最近一周热搜
		saveCalculateWeekHot(date);
		//最近一年热搜
		saveCalculateYearHot(date);
		
	}

	private void saveCalculateYearHot(Date date)  throws Exception{
		List <SysTagTopLog> yearHotTopList  = new ArrayList<SysTagTopLog>();
		//之前的年度top排行
		List befYearHotTopList   = sysTagTopLogService.findTop(new Integer("3"),999999999);
		
		
		Date beforDay1 = TagDateUtil.getDate(date);
		
		// The query counts tags between the -365 day offset of date and date. It only counts tags
		// whose fdMainTagId is null. The list index becomes the rank, so the order this query
		// returns decides the ranking.
		List<SysTagDayLog> dayLogList = sysTagDayLogService.countTagDayLogByDate(TagDateUtil.getDate(date,-365), TagDateUtil.getDate(date), "sysTagDayLog.fdSysTagTags.fdMainTagId is  null" ,null);
		
		for(int i=0;i<dayLogList.size();i++){
			SysTagDayLog sysTagDayLog = dayLogList.get(i); 
			SysTagTopLog sysTagTopLog = initSysTagTopLog(sysTagDayLog,i,"3");
			yearHotTopList.add(sysTagTopLog);
		}
		// 年度热搜过滤热搜的重复值
		List befYearHotTopList_  = filterRepeatDayHotTag(yearHotTopList,befYearHotTopList)	;
		//对查出的这些对象做个副本
		List tempList = new ArrayList(befYearHotTopList_.size());
		// The copies are needed because filterRepeatDayHotTag returns the same objects held in
		// befYearHotTopList. Renumbering them in place would overwrite the old fdOrder that
		// compareTopTrend reads.
		copyNewSysTagTopLogList(befYearHotTopList_,tempList);
		// Carried-over tags are added after every newly counted tag, so they always rank below the
		// new ones.
		yearHotTopList.addAll(tempList);
		//重新设置排序
		restHotTagFdOrder(yearHotTopList);
		//将之前的排行，和当前排行做比较
		compareTopTrend(yearHotTopList,befYearHotTopList);
		//记录放到SysTagTopLog，之前要先清空之前的数据
		cleanTopLog("3");
		// Unlike the day and week rankings, the year ranking saves every entry with no cap of ten.
		for(int i=0;i<yearHotTopList.size();i++){
			
			SysTagTopLog sysTagTopLog = yearHotTopList.get(i); 
			
			sysTagTopLogService.add(sysTagTopLog);
		}
		
	}
	
	private void saveCalculateWeekHot(Date date)  throws Exception{
		
		List <SysTagTopLog> weekHotTopList  = new ArrayList<SysTagTopLog>();
		//之前的一周top排行
		List befWeekHotTopList   = sysTagTopLogService.findTop(new Integer("2"),10);
		
		
		Date beforDay1 = TagDateUtil.getDate(date);
		
		// The week count covers the span from the -7 day offset of date up to date.
		List<SysTagDayLog> dayLogList = sysTagDayLogService.countTagDayLogByDate(TagDateUtil.getDate(date,-7), TagDateUtil.getDate(date), "sysTagDayLog.fdSysTagTags.fdMainTagId is  null" ,null);
		
		for(int i=0;i<dayLogList.size();i++){
			// Only the first ten counted tags are ranked. Any tags after index 9 are ignored.
			if(i<10){
				SysTagDayLog sysTagDayLog = dayLogList.get(i); 
				SysTagTopLog sysTagTopLog = initSysTagTopLog(sysTagDayLog,i,"2");
				weekHotTopList.add(sysTagTopLog);
			}
		}
		// 一周热搜过滤热搜的重复值
		List befWeekHotTopList_  = filterRepeatDayHotTag(weekHotTopList,befWeekHotTopList)	;
		//对查出的这些对象做个副本
		List tempList = new ArrayList(befWeekHotTopList_.size());
		copyNewSysTagTopLogList(befWeekHotTopList_,tempList);
		weekHotTopList.addAll(tempList);
		//重新设置排序
		restHotTagFdOrder(weekHotTopList);
		//将之前的排行，和当前排行做比较
		compareTopTrend(weekHotTopList,befWeekHotTopList);
		//记录放到SysTagTopLog，之前要先清空之前的数据
		cleanTopLog("2");
		// The merged list can hold more than ten entries, and only the first ten are saved. For
		// example, 8 new tags plus 5 carried-over ones give 13 entries, so the 8 new tags and the
		// first 2 carried-over ones are saved.
		for(int i=0;i<weekHotTopList.size();i++){
			if(i<10){
				SysTagTopLog sysTagTopLog = weekHotTopList.get(i); 
				
				sysTagTopLogService.add(sysTagTopLog);
			}
		}
		
	}
	
	private void saveCalculateYesterdayHot(Date date)  throws Exception{
		List <SysTagTopLog> dayHotTopList = new ArrayList<SysTagTopLog>();
		
		List befDayHotTopList  = sysTagTopLogService.findTop(new Integer("1"),10);
		
		
		Date calDate = TagDateUtil.getDate(date);
		
		// The day count covers the -1 day offset of calDate up to calDate, with the same
		// fdMainTagId filter as the other rankings.
		List<SysTagDayLog> dayLogList = sysTagDayLogService.countTagDayLogByDate(TagDateUtil.getDate(calDate,-1), calDate, "sysTagDayLog.fdSysTagTags.fdMainTagId is  null" ,null);
		
		for(int i=0;i<dayLogList.size();i++){
			// Indexes 0 to 9 are taken here, and again when saving.
			if(i<10){
				SysTagDayLog sysTagDayLog = dayLogList.get(i); 
				SysTagTopLog sysTagTopLog = initSysTagTopLog(sysTagDayLog,i,"1");
				dayHotTopList.add(sysTagTopLog);
			}
		}
		// 今日热搜过滤昨天的热搜的重复值
		List befDayHotTopList_  = filterRepeatDayHotTag(dayHotTopList,befDayHotTopList)	;
		//对查出的这些对象做个副本
		List tempList = new ArrayList(befDayHotTopList_.size());
		copyNewSysTagTopLogList(befDayHotTopList_,tempList);
		dayHotTopList.addAll(tempList);
		//重新设置排序
		restHotTagFdOrder(dayHotTopList);
		//将之前的排行，和当前排行做比较
		compareTopTrend(dayHotTopList,befDayHotTopList);
		//记录放到SysTagTopLog，之前要先清空之前的数据
		cleanTopLog("1");
		for(int i=0;i<dayHotTopList.size();i++){
			if(i<10){
				SysTagTopLog sysTagTopLog = dayHotTopList.get(i); 
				
				sysTagTopLogService.add(sysTagTopLog);
			}
		}
		
	}
	//重新设置趋势  将之前的排行，和当前排行做比较 
	private void compareTopTrend(List <SysTagTopLog> dayHotTopList,List <SysTagTopLog> beforeDaylogList){
	
		// Every entry starts as rising (1), so tags absent from the old list count as rising. For
		// example, take a new list [A, B, C] where C is carried over, and an old list C at 0 and A
		// at 1. A goes from 1 to 0 and gets 1. B is new and keeps 1. C goes from 0 to 2 and gets
		// 2.
		Iterator <SysTagTopLog> itera = dayHotTopList.iterator();
		while(itera.hasNext()){
			SysTagTopLog sysTagTopLog = itera.next();	
			//搜索对象
			
			String fdTagId = sysTagTopLog.getFdSysTagTags().getFdId();
			//默认上升
			sysTagTopLog.setFdTrend(new Integer("1"));
			
			// The whole old list is scanned for each entry. If a tag appears twice in the old
			// list, the last match sets the trend.
			Iterator <SysTagTopLog> itera_ = beforeDaylogList.iterator();
			
			while (itera_.hasNext()){
				//之前的标签
				SysTagTopLog SysTagTopLog_ = itera_.next();
				
				// A smaller fdOrder means a higher place, so a drop in fdOrder is recorded as a
				// rise.
				if(fdTagId.equals(SysTagTopLog_.getFdSysTagTags().getFdId())){
					
					//上升
					if(sysTagTopLog.getFdOrder().intValue() < SysTagTopLog_.getFdOrder().intValue()){
						sysTagTopLog.setFdTrend(new Integer("1"));					
					}
					//下降
					if(sysTagTopLog.getFdOrder().intValue() > SysTagTopLog_.getFdOrder().intValue()){
						sysTagTopLog.setFdTrend(new Integer("2"));					
					}
					//持平
					if(sysTagTopLog.getFdOrder().intValue() == SysTagTopLog_.getFdOrder().intValue()){
						sysTagTopLog.setFdTrend(new Integer("3"));					
					}
					
				}
			}
		}
	}
	
	
	/**
	 * Each copy is a new SysTagTopLog that takes only the data type, times, order and tag of its
	 * source. Its trend is left for compareTopTrend to set.
	 */
	private void copyNewSysTagTopLogList(List befDayHotTopList_,List tempList){
		 for(int i=0;i<befDayHotTopList_.size();i++){
			 SysTagTopLog tempSysTagTopLog = (SysTagTopLog)befDayHotTopList_.get(i);
			 SysTagTopLog  sysTagTopLog = new SysTagTopLog();
			 sysTagTopLog.setFdDataType(tempSysTagTopLog.getFdDataType());
			 sysTagTopLog.setFdTimes(tempSysTagTopLog.getFdTimes());
			 sysTagTopLog.setFdOrder(tempSysTagTopLog.getFdOrder());
			 sysTagTopLog.setFdSysTagTags(tempSysTagTopLog.getFdSysTagTags());
			 
			 tempList.add(sysTagTopLog);
		 }
		
	}
	
	
	/**
	 * The list is renumbered to 0 through size minus 1 in list order. A null or empty list is left
	 * as it is.
	 */
	private void restHotTagFdOrder(List <SysTagTopLog> dayHotTopList){
		if(dayHotTopList!=null&&dayHotTopList.size()>0){
			for(int i=0;i<dayHotTopList.size();i++){
				SysTagTopLog sysTagTopLog = dayHotTopList.get(i);
				//重新赋值下标
				sysTagTopLog.setFdOrder(i);
			}
		}
	}
	/**
	 * This returns the entries of befDayHotTopList whose tag id is missing from dayHotTopList, as
	 * the same object references and in their old order. Tags are matched by fdId with a linear
	 * List.contains.
	 */
	private List filterRepeatDayHotTag(List <SysTagTopLog> dayHotTopList,List befDayHotTopList){
		List <String> tagList = new ArrayList();
		List <SysTagTopLog> rtnList = new ArrayList();
		//收集标签对象的id
		Iterator <SysTagTopLog> itera = dayHotTopList.iterator();
		
		while(itera.hasNext()){
			SysTagTopLog sysTagTopLog = itera.next();
			//存储到集合中
			tagList.add(sysTagTopLog.getFdSysTagTags().getFdId());
	
		}
		Iterator <SysTagTopLog> itera1 = befDayHotTopList.iterator();
		
		while(itera1.hasNext()){
			
			SysTagTopLog sysTagTopLog = itera1.next();
			
			String fdTagId = sysTagTopLog.getFdSysTagTags().getFdId();
			
			if(!tagList.contains(fdTagId)){
				rtnList.add(sysTagTopLog);
			}
	
		}
		
		return rtnList;
	}
	
	/**
	 * Every day log in the given list gets trend 3, whatever its earlier value was.
	 */
	private void alterBeforeTagDayLogTrend(List<SysTagDayLog> tagDayLogList_){
		Iterator <SysTagDayLog> itera = tagDayLogList_.iterator();
		
		while(itera.hasNext()){
			//搜索对象
			SysTagDayLog sysTagDayLog = itera.next();
			sysTagDayLog.setFdTrend(new Integer("3"));
		}
	}
	
	/**
	 * This keeps the day logs in tagDayLogList_ whose tag id does not occur in tagDayLogList, in
	 * their original order.
	 */
	private List<SysTagDayLog> filterRepeatDayLogTag(List<SysTagDayLog> tagDayLogList,List<SysTagDayLog> tagDayLogList_){
		List <String> tagList = new ArrayList();
		List <SysTagDayLog> rtnList = new ArrayList();
		//收集标签对象的id
		Iterator <SysTagDayLog> itera = tagDayLogList.iterator();
		
		while(itera.hasNext()){
			//搜索对象
			SysTagDayLog sysTagDayLog = itera.next();
			//存储到集合中
			tagList.add(sysTagDayLog.getFdSysTagTags().getFdId());
	
		}
		
		//重复的标签对象过滤掉
		
		Iterator <SysTagDayLog> itera1 = tagDayLogList_.iterator();
		
		while(itera1.hasNext()){
			//搜索对象
			
			SysTagDayLog sysTagDayLog = itera1.next();
			
			String fdTagId = sysTagDayLog.getFdSysTagTags().getFdId();
			
			if(!tagList.contains(fdTagId)){
				rtnList.add(sysTagDayLog);
			}
	
		}
		
		return rtnList;
	}
	
	/**
	 * The list index i becomes fdOrder, and dataType is parsed from its string code. The trend
	 * copied from the day log is later overwritten by compareTopTrend.
	 */
	private SysTagTopLog initSysTagTopLog(SysTagDayLog sysTagDayLog,int i,String dataType){
		SysTagTopLog sysTagTopLog = new SysTagTopLog(); 
		sysTagTopLog.setFdOrder(i);
		sysTagTopLog.setFdDataType(new Integer(dataType));
		sysTagTopLog.setFdSysTagTags(sysTagDayLog.getFdSysTagTags());
		sysTagTopLog.setFdTimes(sysTagDayLog.getFdTimes());
		sysTagTopLog.setFdTrend(sysTagDayLog.getFdTrend());
		return sysTagTopLog;
	}
	
	/***
	 * 清空数据
	 * @param fdDataType （1昨日top 2最近一周 3最近一年）
	 */
	public int cleanTopLog(String fdDataType) throws Exception{
		int rtnInt = 0;
		// fdDataType is written straight into the HQL text, so callers pass a numeric type code
		// such as "1".
		String sql = new StringBuilder()
		.append("delete from SysTagTopLog sysTagTopLog where sysTagTopLog.fdDataType = ")
		.append(fdDataType).toString();
		
		// The delete runs on the Hibernate session of sysTagTopLogService's DAO, and the session
		// is flushed afterwards. The return value is the number of rows executeUpdate reports as
		// deleted.
		Session session = sysTagTopLogService.getBaseDao().getHibernateSession();
		Query query = session.createQuery(sql);
		
		rtnInt =query.executeUpdate();
		
		session.flush();		
		return rtnInt;	
	}
	
	public void setSysTagSearchRecordService(
			ISysTagSearchRecordService sysTagSearchRecordService) {
		this.sysTagSearchRecordService = sysTagSearchRecordService;
	}

	public void setSysTagDayLogService(ISysTagDayLogService sysTagDayLogService) {
		this.sysTagDayLogService = sysTagDayLogService;
	}

	public void setSysTagWeekLogService(
			ISysTagWeekLogService sysTagWeekLogService) {
		this.sysTagWeekLogService = sysTagWeekLogService;
	}

	public void setSysTagMonthLogService(
			ISysTagMonthLogService sysTagMonthLogService) {
		this.sysTagMonthLogService = sysTagMonthLogService;
	}

	public void setSysTagSeasonLogService(
			ISysTagSeasonLogService sysTagSeasonLogService) {
		this.sysTagSeasonLogService = sysTagSeasonLogService;
	}

	public void setSysTagYearLogService(ISysTagYearLogService sysTagYearLogService) {
		this.sysTagYearLogService = sysTagYearLogService;
	}

	public void setSysTagTopLogService(ISysTagTopLogService sysTagTopLogService) {
		this.sysTagTopLogService = sysTagTopLogService;
	}

}
