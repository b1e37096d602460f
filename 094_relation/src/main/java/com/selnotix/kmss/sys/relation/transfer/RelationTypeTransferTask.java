/*
 * Changes the type of relation entries from 5 to 6 when a SysRelationText refers to them, using
 * one HQL bulk update on the shared Hibernate session. These are the entries
 * RelationTypeTransferChecker looks for, so after a successful run its count drops to zero.
 * Failures are logged and returned as an error result with the exception message appended.
 */
package com.selnotix.kmss.sys.relation.transfer;

import com.selnotix.kmss.common.dao.IBaseDao;
import com.selnotix.kmss.sys.admin.transfer.constant.ISysAdminTransferConstant;
import com.selnotix.kmss.sys.admin.transfer.service.ISysAdminTransferTask;
import com.selnotix.kmss.sys.admin.transfer.service.spring.SysAdminTransferContext;
import com.selnotix.kmss.sys.admin.transfer.service.spring.SysAdminTransferResult;
import com.selnotix.kmss.util.SpringBeanUtil;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.Session;

/**
 * 关联机制type迁移
 * 
 * 
 */
public class RelationTypeTransferTask implements ISysAdminTransferTask {

	protected final Log logger = LogFactory.getLog(getClass());

	@Override
	public SysAdminTransferResult run(
			SysAdminTransferContext sysAdminTransferContext) {



		try {

			IBaseDao baseDao = (IBaseDao) SpringBeanUtil.getBean("KmssBaseDao");
			Session session = baseDao.getHibernateSession();

			String hql = " update com.selnotix.kmss.sys.relation.model.SysRelationEntry sysRelationEntry "
					+ " set sysRelationEntry.fdType = 6 "
					+ "where sysRelationEntry.fdType = 5 "
					+ "and sysRelationEntry.fdId in "
					+ "(select sysRelationText.sysRelationEntry.fdId "
					+ " from com.selnotix.kmss.sys.relation.model.SysRelationText sysRelationText) ";
			// The number of updated rows is not used, and the method itself neither commits nor
			// rolls back.
			session.createQuery(hql).executeUpdate();
		} catch (Exception e) {
			logger.error(e);
			return new SysAdminTransferResult(
					ISysAdminTransferConstant.TASK_RESULT_ERROR,
					new StringBuilder("关联机制fdType迁移失败!")
							.append(e.getMessage()).toString());
		}
		return SysAdminTransferResult.OK;
	}

}
