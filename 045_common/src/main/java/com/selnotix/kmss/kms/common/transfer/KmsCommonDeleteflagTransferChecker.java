/*
 * Transfer checker that counts the rows of the entity named by getModelName() whose docDeleteFlag
 * is null, using the Hibernate session of the shared base DAO. A positive count reports the task
 * as not yet run. A zero count, a null result or any exception reports it as run.
 */
package com.selnotix.kmss.kms.common.transfer;

import com.selnotix.kmss.common.dao.IBaseDao;
import com.selnotix.kmss.sys.admin.transfer.service.ISysAdminTransferChecker;
import com.selnotix.kmss.sys.admin.transfer.service.spring.SysAdminTransferCheckContext;
import com.selnotix.kmss.sys.admin.transfer.service.spring.SysAdminTransferCheckResult;
import com.selnotix.kmss.util.SpringBeanUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Reports the delete flag transfer as pending while documents of the module have no delete flag.
 */
public abstract class KmsCommonDeleteflagTransferChecker implements ISysAdminTransferChecker {

	private static Logger logger = LoggerFactory.getLogger(KmsCommonDeleteflagTransferChecker.class);

	/** the document model class name */
	public abstract String getModelName();

	@Override
	public SysAdminTransferCheckResult check(SysAdminTransferCheckContext sysAdminTransferCheckContext) {
		try {
			IBaseDao baseDao = (IBaseDao) SpringBeanUtil.getBean("KmssBaseDao");
			// getModelName() is concatenated into the HQL as an entity name, so it must be a
			// mapped class name.
			Number count = (Number) baseDao.getHibernateSession()
					.createQuery("select count(*) from " + getModelName() + " where docDeleteFlag is null")
					.uniqueResult();
			if (count != null && count.longValue() > 0) {
				return SysAdminTransferCheckResult.TASK_STATUS_NOT_RUNED;
			}
		} catch (Exception e) {
			// A failed query is only logged, and control falls through to the run status below.
			logger.error("检查删除标记失败", e);
		}
		return SysAdminTransferCheckResult.TASK_STATUS_RUNED;
	}
}
