/*
 * Archives log rows for a time window by copying them through the injected baseDao's Hibernate
 * session, driven by move. move reads the last archive time from the log config service and
 * returns early unless the kmss.log.detachment setting is "true". It then runs one HQL move per
 * log model and stores currDate as the new last time. Each move selects rows whose time field lies
 * in [lastTime, currDate) and hands every row to saveOrUpdate. Both setters must be called before
 * move.
 */
package com.selnotix.kmss.kms.log.service.spring;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.dao.IBaseDao;
import com.selnotix.kmss.common.dao.IteratorCallBack;
import com.selnotix.kmss.kms.log.service.IKmsLogAppService;
import com.selnotix.kmss.util.ResourceUtil;

import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Date;

import org.hibernate.Session;

/**
 * 归档
 * 
 */
public class KmsLogBackupServiceImp {
	
	/**
	 * Key under which the last archive time is stored, paired with modelName in the config
	 * service.
	 */
	private static final String fdKey = "moveLog";
	
	/**
	 * Serves both as the second part of the config key and as the model queried by moveLogApp.
	 */
	private static final String modelName = "com.selnotix.kmss.kms.log.model.KmsLogApp";
	
	private IKmsLogAppService kmsLogAppService;
	
	/**
	 * Supplies the session that receives each moved row; the rows themselves are read through
	 * kmsLogAppService's DAO.
	 */
	private IBaseDao baseDao;

	public void setKmsLogAppService(IKmsLogAppService kmsLogAppService) {
		this.kmsLogAppService = kmsLogAppService;
	}
	
	public void setBaseDao(IBaseDao baseDao){
		this.baseDao = baseDao;
	}

	/**
	 * Archives records from the last archive time up to, but not including, currDate. The stored
	 * time is advanced only after every move returns. If any move throws, the same window is tried
	 * again on the next run.
	 */
	public void move(Date currDate) throws Exception {
		Date lastTime = getLastTime();
		// 检查是否开启了归档
		String detachment = ResourceUtil.getKmssConfigString("kmss.log.detachment");
		// Boolean.valueOf accepts "true" in any letter case; a missing setting gives null, which
		// maps to false and skips the run without updating the stored time.
		if(!Boolean.valueOf(detachment)){
			//没有开启归档
			return;
		}
		moveCategory(lastTime, currDate);
		moveDocContext(lastTime, currDate);
		moveCommonContext(lastTime, currDate);
		moveAskContext(lastTime, currDate);
		moveLogSearch(lastTime, currDate);
		moveLogDocSearch(lastTime, currDate);
		moveLogApp(lastTime, currDate);
		// 更新最后归档时间
		updateMoveUpdateTime(currDate);
	}

	/**
	 * 获取数据库中保存的最后归档时间
	 */
	private Date getLastTime() throws Exception {
		// When nothing is stored yet, the window starts from a fixed fallback built with
		// Calendar.set, which keeps the current hour, minute and second.
		Date date = kmsLogAppService.getKmsLogAppConfigService().getFdLastTime(
				fdKey, modelName);
		if (date == null) {
			Calendar cal = Calendar.getInstance();
			cal.set(2010, 1, 1);
			date = new Timestamp(cal.getTime().getTime());
		}
		return date;
	}

	/**
	 * Storing currDate makes it the next run's lastTime, so consecutive windows meet without
	 * overlap.
	 */
	private void updateMoveUpdateTime(Date currDate) throws Exception {
		kmsLogAppService.getKmsLogAppConfigService().update(fdKey, modelName,
				currDate);
	}

	/**
	 * Category and context rows are windowed on fdLastModifiedTime, so a row changed after
	 * archiving falls into a later window and is saved again.
	 */
	private void moveCategory(Date lastTime, Date currDate) throws Exception {
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo
				.setWhereBlock(
						"kmsLogContextCategory.fdLastModifiedTime<:currDate and kmsLogContextCategory.fdLastModifiedTime>=:lastTime");
		hqlInfo.setModelName("com.selnotix.kmss.kms.log.model.KmsLogContextCategory");
		// Half-open window: with lastTime 08:00 and currDate 09:00, a row at 08:00 is taken now
		// and one at exactly 09:00 waits for the next run.
		hqlInfo.setParameter("currDate", currDate);
		hqlInfo.setParameter("lastTime", lastTime);
		executeMove(hqlInfo);
	}

	private void moveDocContext(Date lastTime, Date currDate) throws Exception {
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo
				.setWhereBlock(
						"kmsLogDocContext.fdLastModifiedTime<:currDate and kmsLogDocContext.fdLastModifiedTime>=:lastTime");
		hqlInfo.setModelName("com.selnotix.kmss.kms.log.model.KmsLogDocContext");
		hqlInfo.setParameter("currDate", currDate);
		hqlInfo.setParameter("lastTime", lastTime);
		executeMove(hqlInfo);
	}

	private void moveCommonContext(Date lastTime, Date currDate) throws Exception {
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo
				.setWhereBlock(
						"kmsLogCommonContext.fdLastModifiedTime<:currDate and kmsLogCommonContext.fdLastModifiedTime>=:lastTime");
		hqlInfo.setModelName("com.selnotix.kmss.kms.log.model.KmsLogCommonContext");
		hqlInfo.setParameter("currDate", currDate);
		hqlInfo.setParameter("lastTime", lastTime);
		executeMove(hqlInfo);
	}

	private void moveAskContext(Date lastTime, Date currDate) throws Exception {
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo
				.setWhereBlock(
						"kmsLogAskContext.fdLastModifiedTime<:currDate and kmsLogAskContext.fdLastModifiedTime>=:lastTime");
		hqlInfo.setModelName("com.selnotix.kmss.kms.log.model.KmsLogAskContext");
		hqlInfo.setParameter("currDate", currDate);
		hqlInfo.setParameter("lastTime", lastTime);
		executeMove(hqlInfo);
	}

	/**
	 * Log, search and search-doc rows are windowed on fdCreateTime instead, so each row is taken
	 * by its creation time alone.
	 */
	private void moveLogApp(Date lastTime, Date currDate) throws Exception {
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo
				.setWhereBlock("kmsLogApp.fdCreateTime<:currDate and kmsLogApp.fdCreateTime>=:lastTime");
		hqlInfo.setModelName(modelName);
		hqlInfo.setParameter("currDate", currDate);
		hqlInfo.setParameter("lastTime", lastTime);
		executeMove(hqlInfo);
	}

	private void moveLogSearch(Date lastTime, Date currDate) throws Exception {
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo
				.setWhereBlock("kmsLogSearch.fdCreateTime<:currDate and kmsLogSearch.fdCreateTime>=:lastTime");
		hqlInfo.setModelName("com.selnotix.kmss.kms.log.model.KmsLogSearch");
		hqlInfo.setParameter("currDate", currDate);
		hqlInfo.setParameter("lastTime", lastTime);
		executeMove(hqlInfo);
	}

	private void moveLogDocSearch(Date lastTime, Date currDate)
			throws Exception {
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo
				.setWhereBlock("kmsLogSearchDoc.fdCreateTime<:currDate and kmsLogSearchDoc.fdCreateTime>=:lastTime");
		hqlInfo.setModelName("com.selnotix.kmss.kms.log.model.KmsLogSearchDoc");
		hqlInfo.setParameter("currDate", currDate);
		hqlInfo.setParameter("lastTime", lastTime);
		executeMove(hqlInfo);
	}

	/**
	 * Streams the matching rows through the callback and saveOrUpdates each into the baseDao
	 * session; an exception from any row ends the iteration and propagates.
	 */
	private void executeMove(HQLInfo hqlInfo) throws Exception {
		kmsLogAppService.getBaseDao().findValueIterator(hqlInfo, false,new IteratorCallBack() {@Override
							public void exec(Object obj) throws Exception {
								getAloneSession().saveOrUpdate(obj);
							}
						});
	}
	
	/**
	 * Depends on setBaseDao having been called before move runs.
	 */
	private Session getAloneSession(){
		return baseDao.getHibernateSession();
	}

}
