/*
 * Administrative view over stored locks: paged listings through the base service, and releases
 * that delete ComponentLockerMain rows with HQL and then drop the matching in-memory entries
 * through a RelaseMemoryLockerManager. Timeout here is a fixed 30-minute age, independent of each
 * lock's own fdTimeout.
 */
package com.selnotix.kmss.component.locker.service.spring;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.component.locker.model.ComponentLockerMain;
import com.selnotix.kmss.component.locker.service.IComponentLockerMonitor;
import com.selnotix.kmss.component.locker.util.PageQuery;
import com.selnotix.kmss.component.locker.util.PageUtils;
import com.sunbor.web.tag.Page;

import java.util.Calendar;
import java.util.Date;

import org.hibernate.query.Query;

/**
 * 并发锁的管理实现类
 */
public class ComponentLockerMonitorImp extends BaseServiceImp
		implements IComponentLockerMonitor {
	

	/**
	 * Static, so the manager injected through any instance's setter is shared by all instances.
	 */
	private static RelaseMemoryLockerManager relaseMemoryLockerManager;
	
	public void setRelaseMemoryLockerManager(RelaseMemoryLockerManager relaseMemoryLockerManager) {
		ComponentLockerMonitorImp.relaseMemoryLockerManager = relaseMemoryLockerManager;
	}

	@Override
	public Page listAllLockers(PageQuery pageQuery) throws Exception {
		// 分页组件
		HQLInfo hqlInfo = PageUtils.newHQLInfoByPageQuery(pageQuery);
		return findPage(hqlInfo);
	}

	@Override
	public Page listTimeoutLockers(PageQuery pageQuery) throws Exception {
		// 超时时间定为30分钟
		Calendar calendar = Calendar.getInstance();
		// Cutoff is now minus 30 minutes: at 14:00, any lock taken before 13:30 is listed.
		calendar.add(Calendar.MINUTE, -30);
		HQLInfo hqlInfo = PageUtils.newHQLInfoByPageQuery(pageQuery);
		hqlInfo.setWhereBlock(
				"componentLockerMain.fdLockedTime < :time");
		hqlInfo.setParameter("time", calendar.getTime());
		return findPage(hqlInfo);
	}

	/**
	 * 释放全部超时的lockers
	 */
	@Override
	public void releaseAllTimeoutLocker() {
		Calendar calendar = Calendar.getInstance();
		// 暂时定为30分钟
		calendar.add(Calendar.MINUTE, -30);
		// One cutoff value serves both the row delete and the memory release, so both sides drop
		// the same age range.
		Date time = calendar.getTime();
		String hql = new StringBuilder()
				.append("delete from ")
				.append(ComponentLockerMain.class.getName())
				.append(" lockerMain where lockerMain.fdLockedTime < :time")
				.toString();
		Query query = getBaseDao().getHibernateSession().createQuery(hql);
		query.setParameter("time", time);
		query.executeUpdate();
		
		//清理内存锁
		relaseMemoryLockerManager.releaseTimeoutLocker(time);
		
	}

	@Override
	public void releaseLocker(String fdId) {
		String hql = new StringBuilder()
				.append("delete from ")
				.append(ComponentLockerMain.class.getName())
				.append(" lockerMain where lockerMain.fdId = :fdId")
				.toString();
		Query query = getBaseDao().getHibernateSession().createQuery(hql);
		query.setString("fdId", fdId);
		query.executeUpdate();
		// Row first, then the memory entry with the same id.
		relaseMemoryLockerManager.releaseLocker(fdId);
		
	}

	@Override
	public void releaseLockers(String[] fdIds) throws Exception {
		// Ids are processed one by one; an exception stops the loop and leaves later ids
		// unreleased.
		for (String id : fdIds) {
			releaseLocker(id);
		}
	}

	

}
