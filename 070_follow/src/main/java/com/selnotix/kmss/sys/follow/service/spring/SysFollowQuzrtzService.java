/*
 * A scheduled cleanup for follow data. deleteFollowDoc first reloads both retention periods from
 * the follow configuration. It then deletes person–document relations that have outlived those
 * periods, and finally deletes follow documents that no relation points to any more. The relations
 * must be removed first, because that step is what leaves documents orphaned. Each delete runs
 * native SQL through the DAO's Hibernate session and catches its own errors, so a failure in the
 * first step still lets the second run.
 */
package com.selnotix.kmss.sys.follow.service.spring;

import com.selnotix.kmss.common.dao.IBaseDao;
import com.selnotix.kmss.sys.follow.model.SysFollowConfig;

import java.util.Calendar;
import java.util.Date;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.Query;

public class SysFollowQuzrtzService {
	Log logger = LogFactory.getLog(SysFollowQuzrtzService.class);
	
	/*
	 * 成功阅读后的文档保留时间，缺省设为7天
	 */
	public int KEEP_TIME_WITH_VISIT_RELATED=7;
	/*
	 * 不管是否阅读的文档保留时间，缺省设为60天
	 */
	public int KEEP_TIME_WITH_ALL_RELATED=60;
	
	/**
	 * Replaces both day counts with values parsed from a new SysFollowConfig. A parse exception
	 * goes to deleteFollowDoc, which prints it and keeps the value of any field not yet replaced.
	 */
	private void initData() throws Exception{
		SysFollowConfig sysFollowConfig=new SysFollowConfig();
		
		KEEP_TIME_WITH_VISIT_RELATED=Integer.valueOf(sysFollowConfig.getAlreadFollowDay());
		KEEP_TIME_WITH_ALL_RELATED=Integer.valueOf(sysFollowConfig.getUnReadFollowDay());
	}
	
	private IBaseDao baseDao = null;

	public IBaseDao getBaseDao() {
		return baseDao;
	}

	public void setBaseDao(IBaseDao baseDao) {
		this.baseDao = baseDao;
	}

	public void deleteFollowDoc(){
		try {
			initData();
		} catch (Exception e) {
			e.printStackTrace();
		}
		//1.删除个人订阅对应关系
		deletePersonFollowRelated();
		//2.删除文档
		deleteDoc();
	}
	
	public void deletePersonFollowRelated() {
		try {
			// A row is removed if it was read and read_time is older than the read cutoff, or if
			// create_time is older than the overall cutoff whatever its read state. With the
			// defaults, that is a row read 8 days ago or one created 61 days ago.
			String alreadSql="delete from sys_follow_person_doc_related where (is_read=1 and read_time<:alreadTime) or create_time<:unReadTime" ;
			Query query=getBaseDao().getHibernateSession().createSQLQuery(alreadSql)
				.setParameter("alreadTime", getDateBefore(KEEP_TIME_WITH_VISIT_RELATED))
				.setParameter("unReadTime", getDateBefore(KEEP_TIME_WITH_ALL_RELATED));
			int count=query.executeUpdate();
			if (logger.isDebugEnabled()) {
				logger.info(new StringBuilder("订阅定时任务成功删除").append(count).append("条个人订阅记录").toString());
			}
		} catch (Exception e) {
			logger.error("订阅定时任务删除个人订阅错误");
			e.printStackTrace();
		}
	}
	
	public void deleteDoc() {
		try {
			// Removes every follow doc that no relation row references, including docs orphaned by
			// the delete just before it.
			String sql="delete from sys_follow_doc where not exists ( select * from sys_follow_person_doc_related where sys_follow_person_doc_related.follow_doc_id = sys_follow_doc.fd_id)";
			Query query=getBaseDao().getHibernateSession().createSQLQuery(sql);
			int count=query.executeUpdate();
			if (logger.isDebugEnabled()) {
				logger.info(new StringBuilder("订阅定时任务成功删除").append(count).append("条订阅文档").toString());
			}
		} catch (Exception e) {
			logger.error("订阅定时任务删除已阅读订阅文档错误");
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns now minus the given number of days, keeping the time of day. Calendar's default
	 * lenient mode rolls the date back across a month end: on the 3rd, minus 7 gives the 27th
	 * after a 31-day month.
	 */
	private Date getDateBefore(int day) {

        Calendar now = Calendar.getInstance();

        now.setTime(new Date());

        now.set(Calendar.DATE, now.get(Calendar.DATE) - day);

        return now.getTime();
	}
}
