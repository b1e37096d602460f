/*
 * Reads data for a read-count job from the read log and from the documents it names.
 * getReadLogCount, getReadLogMinDate, getModelNames and getMainDocIds query the read log, while
 * getMainModelCount and getMainModelCountByIds read the stored docReadCount of a document class
 * named at runtime, provided that class implements ISysReadLogAutoSaveModel. Every method except
 * getReadLogCount rethrows Hibernate errors as ReadLogCountExcepion carrying the HQL.
 */
package com.selnotix.kmss.sys.ftsearch.expand.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.sys.ftsearch.expand.dao.ISysFtsearchDocReadCountDao;
import com.selnotix.kmss.sys.readlog.dao.hibernate.ReadLogCountExcepion;
import com.selnotix.kmss.sys.readlog.interfaces.ISysReadLogAutoSaveModel;
import com.selnotix.kmss.util.StringUtil;

import java.util.Date;
import java.util.List;

import org.hibernate.HibernateException;
import org.hibernate.Query;
import com.selnotix.kmss.util.ClassUtils;

public class SysFtsearchDocReadCountDaoImpl extends BaseDaoImp implements ISysFtsearchDocReadCountDao {

	/**
	 * Native SQL returning distinct [fd_model_id, fd_model_name] pairs read at or before end; a
	 * null start drops the lower bound, otherwise start is inclusive.
	 */
	@Override
	public List<Object[]> getReadLogCount(Date start, Date end) throws Exception {
		StringBuilder sb = new StringBuilder().append("select distinct fd_model_id,fd_model_name")
				.append(" from sys_read_log ")
				.append("where fd_read_time<=:end");
		Query query = null;
		if (start == null) {
			query = this.getSession().createSQLQuery(sb.toString());
		} else {
			sb.append(" and fd_read_time>=:start");
			query = this.getSession().createSQLQuery(sb.toString());
			query.setParameter("start",start);
		}
		query.setParameter("end", end);
		return (List<Object[]>) query.list();
	}

	/**
	 * Returns -1 when the name is empty, the class cannot be loaded or does not implement
	 * ISysReadLogAutoSaveModel; 0 when the query yields null; otherwise the stored count.
	 */
	@Override
	public long getMainModelCount(String fdModelId, String fdModelName) throws Exception {
		long count = -1;
		if (StringUtil.isNotNull(fdModelName)) {
			Class clazz = null;
			try {
				clazz = ClassUtils.forName(fdModelName);
			} catch (ClassNotFoundException e) {
				// do nothing
			}
			// The class name doubles as the HQL entity name; a class that failed to load counts as
			// ineligible.
			if (clazz != null && ISysReadLogAutoSaveModel.class.isAssignableFrom(clazz)) {
				String hql = "select docReadCount from " + fdModelName + " where fdId=:fdId";
				Object obj = null;
				try {
					obj = this.getSession().createQuery(hql).setString("fdId",
							fdModelId).uniqueResult();
				} catch (HibernateException e) {
					throw new ReadLogCountExcepion("更新阅读数定时任务：（获取阅读数）出错，hql=" + hql + ";fdId=" + fdModelId, e);
				}
				if (obj != null) {
					count = Long.parseLong(obj.toString());
				} else {
					count = 0;
				}
			} else {
					logger.debug(fdModelName + " 的阅读信息无效, 不作统计");
			}
		}
		return count;
	}
	
	/**
	 * Falls back to the current time when the read log is empty, so callers always get a non-null
	 * start.
	 */
	@Override
	public Date getReadLogMinDate() throws Exception {
		String hql = "select min(fdReadTime) from com.selnotix.kmss.sys.readlog.model.SysReadLog";
		try {
			Object uniqueResult = this.getSession().createQuery(hql)
					.uniqueResult();
			return uniqueResult == null ? new Date() : (Date) uniqueResult;
		} catch (HibernateException e) {
				throw new ReadLogCountExcepion("获取阅读记录的最小时间出错，hql=" + hql, e);
		}
	}

	@Override
	public List<String> getModelNames() throws Exception {
		String hql = "select distinct fdModelName from com.selnotix.kmss.sys.readlog.model.SysReadLog";
		try {
			List<String> list = this.getSession().createQuery(hql).list();
			return list;
		} catch (HibernateException e) {
			throw new ReadLogCountExcepion("获取阅读记录的模块出错，hql=" + hql, e);
		}
	}

	/**
	 * Pages distinct document ids of one model read between start and end, both inclusive; setDate
	 * binds them as dates, dropping the time of day.
	 */
	@Override
	public List<String> getMainDocIds(String fdModelName,Date start,Date end,
			int maxResults, int firstResult) throws Exception {
		String hql = "select distinct fdModelId from com.selnotix.kmss.sys.readlog.model.SysReadLog" + 
			" where fdModelName=:fdModelName and fdReadTime>=:start and fdReadTime<=:end ";
		try {
			List<String> list = this.getSession().createQuery(hql).setString("fdModelName",fdModelName).setDate("start",start).
			setDate("end", end).setFirstResult(firstResult).setMaxResults(maxResults).list();
			return list;
		} catch (HibernateException e) {
				throw new ReadLogCountExcepion("获取主文档ID出错，hql=" + hql, e);
		}
	}
	
	/**
	 * ids is spliced verbatim into the IN clause, so it must already be a list of HQL literals
	 * such as 'a','b'. Rows are [fdId, docReadCount]; returns null, not an empty list, when the
	 * model is empty or ineligible.
	 */
	@Override
	public List<Object[]> getMainModelCountByIds(String fdModelName,String ids) throws Exception{
		List<Object[]> list = null;
		if (StringUtil.isNotNull(fdModelName)) {
			Class clazz = null;
			try {
				clazz = ClassUtils.forName(fdModelName);
			} catch (ClassNotFoundException e) {
				// do nothing
			}
			if (clazz != null && ISysReadLogAutoSaveModel.class.isAssignableFrom(clazz)) {
				String hql = "select fdId,docReadCount from " + fdModelName + " where fdId in ( "+ids+" )";
				try {
					list = this.getSession().createQuery(hql).list();
				} catch (HibernateException e) {
					throw new ReadLogCountExcepion("更新阅读数定时任务：（获取阅读数）出错，hql=" + hql, e);
				}
			} else {
					logger.debug(fdModelName + " 的阅读信息无效, 不作统计");
			}
		}
		return list;
	}
	

}
