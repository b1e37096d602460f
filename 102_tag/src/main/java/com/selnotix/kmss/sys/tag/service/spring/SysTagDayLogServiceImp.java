/*
 * Records and queries daily tag usage statistics. saveCalculateDayLog takes rows of tag id and
 * count for one date and deletes that date's existing logs. It then loads the tags in one query
 * and compares each count with the same tag's log for the day given by TagDateUtil.getBeforeDate.
 * It saves one SysTagDayLog per tag with a trend code. The query methods read these logs back by
 * date range, by range plus caller HQL, or summed and ranked per tag.
 */
package com.selnotix.kmss.sys.tag.service.spring;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.sys.tag.model.SysTagDayLog;
import com.selnotix.kmss.sys.tag.model.SysTagTags;
import com.selnotix.kmss.sys.tag.service.ISysTagDayLogService;
import com.selnotix.kmss.sys.tag.service.ISysTagTagsService;
import com.selnotix.kmss.sys.tag.util.TagDateUtil;
import com.selnotix.kmss.util.HQLUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.hibernate.Query;
import org.hibernate.Session;

public class SysTagDayLogServiceImp extends BaseServiceImp implements ISysTagDayLogService {
	// 标签模块Service
	private ISysTagTagsService sysTagTagsService   = null;

	/**
	 * 查找指定时间内标签统计情况
	 * 
	 * @param startDate
	 * @param endDate
	 * @return
	 * @throws Exception
	 */
	@Override
    public List<SysTagDayLog> findTagDayLogByDate(Date startDate, Date endDate) throws Exception {
		startDate = TagDateUtil.getDate(startDate);
		endDate = TagDateUtil.getDate(endDate);

		// where条件
		HQLInfo hql = new HQLInfo();
		// The start date is inclusive and the end date exclusive.
		String whereBlock = "sysTagDayLog.fdCountDate >= :startDate and sysTagDayLog.fdCountDate < :endDate";
		hql.setWhereBlock(whereBlock);
		hql.setParameter("startDate", startDate);
		hql.setParameter("endDate", endDate);
		return findList(hql);
	}

	/**
	 * 保存计算日常统计记录
	 * 
	 * @param recordList
	 * @param date
	 * @return
	 * @throws Exception
	 */
	@Override
    public List<SysTagDayLog> saveCalculateDayLog(List recordList, Date date) throws Exception {
		// Logs are built first and added only after the trend loop; clearing the date beforehand
		// means a rerun replaces that day's logs instead of duplicating them.
		List<SysTagDayLog> rtnList = new ArrayList<SysTagDayLog>();

		// 先清理掉之前的日志
		clearDayLog(TagDateUtil.getDate(date));
		// 标签的访问次数统计
		Map<SysTagTags, Integer> hashMap = countTagSearchTimes(recordList);
		// HashMap key order is unspecified, so the returned list has no set order.
		Set<SysTagTags> set = hashMap.keySet();
		Iterator<SysTagTags> itera = set.iterator();
		while (itera.hasNext()) {
			// 获取以访问次数
			SysTagTags sysTagTags = itera.next();
			Integer count = hashMap.get(sysTagTags);
			// 获取前一天的数据
			SysTagDayLog sysTagDayLog;
			sysTagDayLog = findTagDayByTagAndDate(
					sysTagTags.getFdId(), TagDateUtil.getBeforeDate(date));
			// 没有的话新增，有的话话根据情况赋值
			if (sysTagDayLog == null) {
				// Trend codes: 3 when the previous day has no log or the count is unchanged, 2
				// when it fell, 1 when it rose; e.g. 5 yesterday and 8 today gives 1. The three
				// tests exclude each other, so each tag gets exactly one log.
				rtnList.add(initSysTagDayLog(sysTagTags, date, count,"3"));
			} else {
				if ((sysTagDayLog.getFdTimes().intValue()) > count
						.intValue()) {
					rtnList.add(initSysTagDayLog(sysTagTags, date, count,"2"));
				}
				if ((sysTagDayLog.getFdTimes().intValue()) < count
						.intValue()) {
					rtnList.add(initSysTagDayLog(sysTagTags, date, count,"1"));
				}
				if ((sysTagDayLog.getFdTimes().intValue()) == count
						.intValue()) {
					rtnList.add(initSysTagDayLog(sysTagTags, date, count,"3"));
				}
			}
		}
		Iterator<SysTagDayLog> itera1 = rtnList.iterator();
		while (itera1.hasNext()) {
			SysTagDayLog sysTagDayLog = itera1.next();
			add(sysTagDayLog);
		}
		return rtnList;
	}

	/**
	 * 计算TAG次数
	 * 
	 * @param recordList
	 *            标签访问记录
	 * @return
	 * @throws Exception
	 */
	private Map<SysTagTags, Integer> countTagSearchTimes(List recordList)
			throws Exception {

		// Maps each found tag to its count; ids with no matching tag are dropped, and a repeated
		// id keeps the count from its last row.
		Map<SysTagTags, Integer> hashMap = new HashMap<SysTagTags, Integer>();
		// 第一步，找出所有的访问记录的标签
		
		Map<String,SysTagTags> hashTagMap=new HashMap<String,SysTagTags>();
		List<String> tagIdList = new ArrayList<String>();
		// Each record is an Object[] whose [0] is a tag id String and [1] a Long count.
		Iterator itera = recordList.iterator();
		while (itera.hasNext()) {
			Object[] objs = (Object[]) itera.next();
			tagIdList.add((String) objs[0]);
		}

		// 第二步，查找出所有的标签
		if (tagIdList.size() > 0) {
			List tagsList;
			// All ids go into one IN query instead of one lookup per record.
			String whereBlock = HQLUtil.buildLogicIN("sysTagTags.fdId",tagIdList);
			tagsList = sysTagTagsService.findList(whereBlock,null);
			if(tagsList!=null && tagsList.size()>0){
				Iterator<SysTagTags> itera1=tagsList.iterator();
				while(itera1.hasNext()){
					SysTagTags sysTagTags = itera1.next();
					hashTagMap.put(sysTagTags.getFdId(), sysTagTags);
				}
			}
		}
		// 第三步，赋值Map
		itera = recordList.iterator();
		while (itera.hasNext()) {
			Object[] objs = (Object[]) itera.next();
			String tagId = (String) objs[0];
			SysTagTags sysTagTags = hashTagMap.get(tagId);
			if(sysTagTags!=null){
				// Long.intValue keeps the low 32 bits, so a count beyond Integer.MAX_VALUE wraps.
				hashMap.put(sysTagTags, new Integer(((Long)objs[1]).intValue()));
			}
		}
		return hashMap;
	}

	/**
	 * 初始化统计日志
	 * 
	 * @param sysTagTags
	 *            标签模块
	 * @param date
	 *            日期
	 * @param count
	 *            次数
	 * @param trend
	 *            热点动态
	 * @throws Exception
	 */
	private SysTagDayLog initSysTagDayLog(SysTagTags sysTagTags, Date date,
			Integer count, String trend) throws Exception {
		SysTagDayLog rntObj = new SysTagDayLog();
		// The trend code string is parsed to an Integer. The stored date goes through
		// TagDateUtil.getDate, the same form that clearDayLog and the lookups compare against.
		rntObj.setFdTrend(new Integer(trend));
		rntObj.setFdSysTagTags(sysTagTags);
		rntObj.setFdTimes(count);
		rntObj.setFdCountDate(TagDateUtil.getDate(date));
		return rntObj;
	}

	/**
	 * 清除这日的统计日志
	 * 
	 * @param date
	 *            日期
	 * @return 删除的记录数
	 */
	private int clearDayLog(Date date) {
		int rtnInt = 0;
		// A bulk HQL delete that removes rows without loading the entities and returns how many it
		// removed; the flush then writes the session's pending changes before the new logs are
		// added.
		String sql="delete from SysTagDayLog sysTagDayLog where sysTagDayLog.fdCountDate = :date";
		Session session = getBaseDao().getHibernateSession();
		Query query= session.createQuery(sql);
		query.setParameter("date", date);
		rtnInt = query.executeUpdate();
		session.flush();
		return rtnInt;
	}

	/**
	 * 通过标签和日期查找到相应的统计日志
	 * 
	 * @param tagId
	 *            标签ID
	 * @param date
	 *            日期
	 * @return
	 * @throws Exception
	 */
	private SysTagDayLog findTagDayByTagAndDate(String tagId, Date date)
			throws Exception {
		date = TagDateUtil.getDate(date);
		SysTagDayLog sysTagDayLog = null;
		HQLInfo hql = new HQLInfo();
		String whereBlock = "sysTagDayLog.fdSysTagTags.fdId = :tagId and sysTagDayLog.fdCountDate = :date ";
		hql.setWhereBlock(whereBlock);
		hql.setParameter("date", date);
		hql.setParameter("tagId", tagId);
		List<SysTagDayLog> objList = findList(hql);
		// Returns the first match, or null when the tag has no log for that day.
		if (objList.size() > 0) {
			sysTagDayLog = objList.get(0);
		}
		return sysTagDayLog;
	}

	/**
	 * 查找指定时间内跟定条件的的标签统计情况
	 * 
	 * @param startDate
	 * @param endDate
	 * @param whereBlock
	 * @param orderBy
	 * @return
	 * @throws Exception
	 */
	@Override
    public List<SysTagDayLog> findTagDayLogByDate(Date startDate,
			Date endDate, String whereBlock, String orderBy) throws Exception {
		List<SysTagDayLog> rtnList = new ArrayList<SysTagDayLog>();
		String tempWhereBlock = "";
		// where条件
		HQLInfo hql = new HQLInfo();

		// A null startDate returns an empty list whatever the other arguments are. With endDate
		// the row date must equal endDate, so e.g. a start of the 1st and an end of the 5th match
		// only rows dated the 5th.
		if (startDate != null) {
			startDate = TagDateUtil.getDate(startDate);
			tempWhereBlock += "sysTagDayLog.fdCountDate >= :startDate";
			hql.setParameter("startDate", startDate);
			if (endDate != null) {
				endDate = TagDateUtil.getDate(endDate);
				tempWhereBlock += " and " + "sysTagDayLog.fdCountDate = :endDate";
				hql.setParameter("endDate", endDate);
			}
			if (StringUtil.isNotNull(whereBlock)) {
				tempWhereBlock += " and " + whereBlock;
			}
			if (StringUtil.isNotNull(orderBy)) {
				// orderBy is appended to the where text itself, after the caller's whereBlock,
				// which goes in as raw HQL.
				tempWhereBlock += " order by " + orderBy;
			}
			hql.setWhereBlock(tempWhereBlock);
			rtnList = findList(hql);
			return rtnList;
		}
		return rtnList;
	}

	/**
	 * 某天内跟定条件的的标签统计情况
	 * 
	 * @param startDate
	 *            开始时间
	 * @param endDate
	 *            结束时间
	 * @param whereBlock
	 *            查诧条件
	 * @param orderBy
	 *            排序条件
	 * @return 标签列表
	 * @throws Exception
	 */
	@Override
    public List<SysTagDayLog> countTagDayLogByDate(Date startDate,
			Date endDate, String whereBlock, String orderBy) throws Exception {
		List<SysTagDayLog> rtnList = new ArrayList<SysTagDayLog>();
		Session session = getBaseDao().getHibernateSession();
		String sql = "";
		sql += " select sysTagDayLog.fdSysTagTags.fdId,sum(sysTagDayLog.fdTimes) " 
			 + " from SysTagDayLog sysTagDayLog where ";
		// A null startDate gives an empty list; here the start is exclusive and the end inclusive.
		if (startDate != null) {
			startDate = TagDateUtil.getDate(startDate);
			sql += "( sysTagDayLog.fdCountDate > :startDate";
			if (endDate != null) {
				endDate = TagDateUtil.getDate(endDate);
				sql += " and " + "sysTagDayLog.fdCountDate <= :endDate";
			}
			if (StringUtil.isNotNull(whereBlock)) {
				sql += " and " + whereBlock;
			}
			// Rows are grouped by tag and ranked by summed fdTimes in descending order, with the
			// caller's orderBy used only to break ties.
			sql += " ) GROUP BY sysTagDayLog.fdSysTagTags.fdId order by sum(sysTagDayLog.fdTimes) desc ";
			if (StringUtil.isNotNull(orderBy)) {
				sql += " , " + orderBy;
			}
			Query query = session.createQuery(sql);
			
			if (startDate != null) {
				query.setParameter("startDate", startDate);
			}
			if (endDate != null) {
				query.setParameter("endDate", endDate);
			}
			List objList = query.list();
			Iterator itera = objList.iterator();
			while (itera.hasNext()) {
				// Each row [tag id, sum] becomes an unsaved SysTagDayLog holding the tag, loaded
				// by id, and the sum; trend and date stay unset. E.g. logs of 2 and 3 for one tag
				// in range give one entry with 5.
				Object[] obj = (Object[]) itera.next();
				SysTagDayLog sysTagDayLog = new SysTagDayLog();
				sysTagDayLog.setFdSysTagTags((SysTagTags) sysTagTagsService.findByPrimaryKey((String)obj[0]));
				// The sum is parsed through its string form, so a total above Integer.MAX_VALUE
				// throws NumberFormatException.
				sysTagDayLog.setFdTimes(new Integer(obj[1].toString()));
				rtnList.add(sysTagDayLog);
			}
			return rtnList;
		}
		return rtnList;
	}

	/**
	 * @param sysTagTagsService
	 *            the sysTagTagsService to set
	 */
	public void setSysTagTagsService(ISysTagTagsService sysTagTagsService) {
		this.sysTagTagsService = sysTagTagsService;
	}
}
