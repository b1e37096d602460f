/*
 * Initializes the deleted-document flag on process instances: every LbpmProcess row whose
 * docDeleteFlag is null is set to 0. check counts the null rows through the accessManager bean and
 * reports runed only when the count is zero or less. run performs a single bulk HQL update through
 * the KmssBaseDao Hibernate session and returns OK whatever the outcome.
 */
package com.selnotix.kmss.sys.lbpmservice.transfer.lbpmProcess;

import com.selnotix.kmss.common.dao.IBaseDao;
import com.selnotix.kmss.sys.admin.transfer.service.ISysAdminTransferChecker;
import com.selnotix.kmss.sys.admin.transfer.service.ISysAdminTransferTask;
import com.selnotix.kmss.sys.admin.transfer.service.spring.SysAdminTransferCheckContext;
import com.selnotix.kmss.sys.admin.transfer.service.spring.SysAdminTransferCheckResult;
import com.selnotix.kmss.sys.admin.transfer.service.spring.SysAdminTransferContext;
import com.selnotix.kmss.sys.admin.transfer.service.spring.SysAdminTransferResult;
import com.selnotix.kmss.sys.lbpm.engine.persistence.AccessManager;
import com.selnotix.kmss.util.SpringBeanUtil;

import org.hibernate.Session;
import org.hibernate.query.Query;

/**
 * 在流程实例上增加文档是否被删除标识
 * 
 */
public class ProcessDocDeleteFlagInitTask
		implements ISysAdminTransferTask, ISysAdminTransferChecker {

	/**
	 * Bulk update returns how many rows got flag 0. Its filter matches the count in check, so
	 * after it commits check sees 0 and reports runed.
	 */
	private int initProcessDocDeleteFlag() {
		Session session = ((IBaseDao) SpringBeanUtil
				.getBean("KmssBaseDao"))
						.getHibernateSession();
		String strHql = "UPDATE LbpmProcess lp SET lp.docDeleteFlag=0 WHERE "
				+ "lp.docDeleteFlag IS NULL";
		Query query = session.createQuery(strHql);
		return query.executeUpdate();
	}

	/**
	 * 如果数据存在未初始化的，则需要执行该任务
	 */
	@Override
	public SysAdminTransferCheckResult check(
			SysAdminTransferCheckContext sysAdminTransferCheckContext) {
		// 检测是否存在数据
		AccessManager accessManager = getAccessManager();
		// Counting uses the same IS NULL condition as the update, so this reflects exactly the
		// rows that run would change.
		int count = accessManager.findCount(
				"select count(p.fdId) from LbpmProcess p "
						+ "where p.docDeleteFlag IS NULL",
				new Object[0]);
		if (count <= 0) {// 没有则表示不需要执行该任务
			return SysAdminTransferCheckResult.TASK_STATUS_RUNED;
		}
		return SysAdminTransferCheckResult.TASK_STATUS_NOT_RUNED;
	}

	@Override
	public SysAdminTransferResult run(SysAdminTransferContext sysAdminTransferContext) {
		// The update count is not used; the result is OK even when it is 0.
		initProcessDocDeleteFlag();
		return SysAdminTransferResult.OK;
	}

	private AccessManager getAccessManager() {
		return (AccessManager) SpringBeanUtil.getBean("accessManager");
	}

}
