/*
 * Keeps one yearly hit count and trend per tag, and reads those counts back as ranked lists.
 * saveCalculateYearLog folds a batch of daily logs into the rows keyed by tag and year start,
 * which findTagYearLogByTagAndDate looks up. Existing rows are compared with the previous year's
 * row to set a trend code: 1 up, 2 down, 3 level. The codes match those TagTrendShow turns into
 * icons. The two ranking queries build detached SysTagYearLog objects that carry only the tag and
 * its summed count, and load each tag through the injected sysTagTagsService, so that setter must
 * run before either ranking method is called.
 */
package com.selnotix.kmss.sys.tag.service.spring;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.sys.tag.constant.Constant;
import com.selnotix.kmss.sys.tag.model.SysTagDayLog;
import com.selnotix.kmss.sys.tag.model.SysTagTags;
import com.selnotix.kmss.sys.tag.model.SysTagYearLog;
import com.selnotix.kmss.sys.tag.service.ISysTagTagsService;
import com.selnotix.kmss.sys.tag.service.ISysTagYearLogService;
import com.selnotix.kmss.sys.tag.util.TagDateUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.hibernate.Query;
import org.hibernate.Session;

public class SysTagYearLogServiceImp extends BaseServiceImp implements ISysTagYearLogService{

	/**
	 * Set through setSysTagTagsService and used only to load full tag objects by id in the ranking
	 * methods.
	 */
	private ISysTagTagsService sysTagTagsService = null;
	
	public List<SysTagYearLog> findTagYearLogByDate(Date date_start,Date date_end)throws Exception{
		date_start = TagDateUtil.getDate(date_start);
		date_end = TagDateUtil.getDate(date_end);
		HQLInfo hql = new HQLInfo();
		// Half-open range: a row dated exactly on the normalized end date is excluded, while one
		// on the start date is included.
		String whereBlock = "sysTagYearLog.fdCountDate >= :startDate and sysTagYearLog.fdCountDate < :endDate";
		hql.setWhereBlock(whereBlock);
		hql.setParameter("startDate", date_start);
		hql.setParameter("endDate", date_end);
		return this.findList(hql);
	}
	
	public void saveCalculateYearLog(List<SysTagDayLog> dayLogList)throws Exception{
		List<SysTagYearLog> tempUpdatList = new ArrayList<SysTagYearLog>();
		List<SysTagYearLog> tempAddList = new ArrayList<SysTagYearLog>();
		Iterator<SysTagDayLog> itera = dayLogList.iterator();
		while(itera.hasNext()){
			SysTagDayLog sysTagDayLog = itera.next();
			Date date = sysTagDayLog.getFdCountDate();
			SysTagTags sysTagTags = sysTagDayLog.getFdSysTagTags();
			// Year rows are keyed by TagDateUtil.getYearDate, so all day logs of one tag within
			// the same year resolve to the same row.
			SysTagYearLog sysTagYearLog = findTagYearLogByTagAndDate(sysTagDayLog.getFdSysTagTags().getFdId(),TagDateUtil.getYearDate(date));
			if(sysTagYearLog != null){
				//已存在通过date 和  fdid  来判断
				Integer fdTimes = sysTagYearLog.getFdTimes();
				// Example: a stored total of 40 plus a day log of 5 gives 45, and the trend below
				// is judged on 45.
				fdTimes = fdTimes + sysTagDayLog.getFdTimes();
				sysTagYearLog.setFdTimes(fdTimes);
				Date beforeDate = TagDateUtil.getBeforeYearDate(date);
				SysTagYearLog beforeSysTagYearLog = findTagYearLogByTagAndDate(sysTagDayLog.getFdSysTagTags().getFdId(),beforeDate);
				// Defaults to level (3), so a row with no previous-year row to compare against
				// stays level.
				sysTagYearLog.setFdTrend(new Integer("3"));
				if(beforeSysTagYearLog != null){
					// With last year at 50 and this year at 45, the trend becomes 2 (down). At 45
					// against 40 it becomes 1 (up).
					if(beforeSysTagYearLog.getFdTimes().intValue() > fdTimes.intValue()){
						sysTagYearLog.setFdTrend(new Integer("2"));
					}
					if(beforeSysTagYearLog.getFdTimes().intValue() < fdTimes.intValue()){
						sysTagYearLog.setFdTrend(new Integer("1"));
					}
					if(beforeSysTagYearLog.getFdTimes().intValue() == fdTimes.intValue()){
						sysTagYearLog.setFdTrend(new Integer("3"));
					}				
				}
				tempUpdatList.add(sysTagYearLog);
			}else{
				// A tag-year that has no row yet starts with this single day's count and a level
				// trend, because it has no base to compare.
				tempAddList.add(initSysTagYearLog(sysTagTags,date,sysTagDayLog.getFdTimes(),"3"));
			}
		}
		//更新原来的
		Iterator<SysTagYearLog> itera1 = tempUpdatList.iterator();
		while(itera1.hasNext()){
			SysTagYearLog sysTagYearLog = itera1.next();
			this.update(sysTagYearLog);
		}
		//处理添加的
		Iterator<SysTagYearLog> itera2 = tempAddList.iterator();
		while(itera2.hasNext()){
			SysTagYearLog sysTagYearLog = itera2.next();
			this.add(sysTagYearLog);
		}
		
	}
	
	
	/**
	 * Returns the first row for the tag and normalized date, or null when the query finds nothing.
	 */
	private SysTagYearLog findTagYearLogByTagAndDate(String tagId,Date date)throws Exception{
		date = TagDateUtil.getDate(date);
		SysTagYearLog sysTagYearLog = null;
		HQLInfo hql = new HQLInfo();
		String whereBlock = "sysTagYearLog.fdSysTagTags.fdId = :tagId and sysTagYearLog.fdCountDate = :date ";
		hql.setWhereBlock(whereBlock);
		hql.setParameter("date", date);
		hql.setParameter("tagId", tagId);
		List<SysTagYearLog> objList = this.findList(hql);
		if(objList.size() > 0 ){
			sysTagYearLog = objList.get(0);
		}
		return sysTagYearLog;
	}
	
	private SysTagYearLog initSysTagYearLog(SysTagTags sysTagTags,Date date,Integer count,String trend){
		SysTagYearLog rntObj = new SysTagYearLog();
		rntObj.setFdTrend(new Integer(trend));
		rntObj.setFdSysTagTags(sysTagTags);
		rntObj.setFdTimes(count);
		// The stored date is the year key, not the day log's own date, so later lookups by year
		// date find this row.
		rntObj.setFdCountDate(TagDateUtil.getYearDate(date));
		return rntObj;
	}

	//查看整站的年访问量 
	public List<SysTagYearLog> findYearByAllCategory(int size)throws Exception{
		List<SysTagYearLog> rtnList = new ArrayList<SysTagYearLog>();
		Session session = this.getBaseDao().getHibernateSession();
		//先找到已经选中在 云标签云排行中的标签
		String sql0="select  sysTagCloudSelected.fdSysTagTags.fdId  from SysTagCloudSelected sysTagCloudSelected";
		Query query0 = session.createQuery(sql0);
		List list0 = query0.list();
		String sql = "";
		for(int i =0 ; i < list0.size();i++){
			SysTagYearLog sysTagYearLog = new SysTagYearLog();
			sysTagYearLog.setFdSysTagTags((SysTagTags)sysTagTagsService.findByPrimaryKey((String)list0.get(i)));
			rtnList.add(sysTagYearLog);
		}
		// Only tags whose fdMainTagId is null and whose fdStatus is 1 are ranked. Each row holds
		// the tag id and its summed count across all years, highest first.
		sql += " select sysTagYearLog.fdSysTagTags.fdId,sum(sysTagYearLog.fdTimes) as fdTimes from SysTagYearLog sysTagYearLog where sysTagYearLog.fdSysTagTags.fdMainTagId is null and sysTagYearLog.fdSysTagTags.fdStatus = " + "1";
		sql += " group by sysTagYearLog.fdSysTagTags.fdId order by sum(sysTagYearLog.fdTimes) desc ";
		
		Query query = session.createQuery(sql);
		List objList = query.list();
		//过滤掉已选中的标签
		for(int i=0;i<objList.size();i++){
			Object[] obj = (Object[])objList.get(i);
			String tagId=(String)obj[0];
			// The decrement undoes the shift that remove causes, so the row that moved into slot i
			// is still checked.
			if(list0.contains(tagId)){
				objList.remove(i);
				i--;
			}
		}
		
		Iterator itera = objList.iterator();
		while (itera.hasNext()) {
			Object[] obj = (Object[])itera.next();
			SysTagYearLog sysTagYearLog = new SysTagYearLog();
			sysTagYearLog.setFdSysTagTags((SysTagTags)sysTagTagsService.findByPrimaryKey((String)obj[0]));
			// The sum is converted through its text form. A total above the int range makes the
			// Integer constructor throw NumberFormatException.
			sysTagYearLog.setFdTimes(new Integer(obj[1].toString()));
			rtnList.add(sysTagYearLog);
		}
		// Example: size 5 with 2 selected tags and 9 remaining ranked tags gives 11 entries, so
		// only the 2 selected tags and the top 3 ranked tags are returned.
		if(rtnList.size() > size){
			// subList returns a view backed by the longer list, not a separate copy.
			rtnList = rtnList.subList(0, size);
		}
		return rtnList;
	}
	
	
	public List<SysTagYearLog> findYearByCategory(String categoryId,int size)throws Exception{
		List<SysTagYearLog> rtnList = new ArrayList<SysTagYearLog>();
		Session session = this.getBaseDao().getHibernateSession();
		String sql = "";
		sql += " select sysTagYearLog.fdSysTagTags.fdId,sum(sysTagYearLog.fdTimes) as fdTimes from SysTagYearLog sysTagYearLog  where ";
		sql += "sysTagYearLog.fdSysTagTags.fdCategory.fdId = :categoryId and sysTagYearLog.fdSysTagTags.fdMainTagId is null and sysTagYearLog.fdSysTagTags.fdStatus = " + "1";
		// Unlike the site-wide ranking, this query also requires the tag to be public and to
		// belong to the given category. It has no selected tags at the head.
		sql += " and sysTagYearLog.fdSysTagTags.fdIsPrivate = "+ Constant.SYS_TAG_INTEGER_PUBLIC;
		sql += " group by sysTagYearLog.fdSysTagTags.fdId order by sum(sysTagYearLog.fdTimes) desc ";
		
		Query query = session.createQuery(sql);
		query.setParameter("categoryId", categoryId);
		List objList = query.list();
		Iterator itera = objList.iterator();
		while (itera.hasNext()) {
			Object[] obj = (Object[])itera.next();
			SysTagYearLog sysTagYearLog = new SysTagYearLog();
			sysTagYearLog.setFdSysTagTags((SysTagTags)sysTagTagsService.findByPrimaryKey((String)obj[0]));
			sysTagYearLog.setFdTimes(new Integer(obj[1].toString()));
			rtnList.add(sysTagYearLog);
		}
		if(rtnList.size() > size){
			rtnList = rtnList.subList(0, size);
		}
		return rtnList;
	}

	
	
	
	public void setSysTagTagsService(ISysTagTagsService sysTagTagsService) {
		this.sysTagTagsService = sysTagTagsService;
	}

}
