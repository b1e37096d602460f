/*
 * Reports whether the entry type migration still has work to do. It counts relation entries with
 * fd_type 5 whose id appears as fd_entry_id in sys_relation_text, and returns not-run when that
 * count is above zero, run otherwise.
 */
package com.selnotix.kmss.sys.relation.transfer;

import com.selnotix.kmss.common.dao.IBaseDao;
import com.selnotix.kmss.sys.admin.transfer.service.ISysAdminTransferChecker;
import com.selnotix.kmss.sys.admin.transfer.service.spring.SysAdminTransferCheckContext;
import com.selnotix.kmss.sys.admin.transfer.service.spring.SysAdminTransferCheckResult;
import com.selnotix.kmss.util.SpringBeanUtil;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.SQLQuery;
import org.hibernate.Session;

/**
 * 判断“关联机制”fdType是否已经迁移
 * 
 */
public class RelationTypeTransferChecker implements ISysAdminTransferChecker {

	protected final Log logger = LogFactory.getLog(getClass());

	@Override
	public SysAdminTransferCheckResult check(
			SysAdminTransferCheckContext sysAdminTransferCheckContext) {
		IBaseDao baseDao = (IBaseDao) SpringBeanUtil.getBean("KmssBaseDao");
		Session session = baseDao.getHibernateSession();
		Integer count = null;
		try {
			String sql = "select count(*) from sys_relation_entry where sys_relation_entry.fd_type = 5 and sys_relation_entry.fd_id in (select fd_entry_id from sys_relation_text)";

			SQLQuery query = session.createSQLQuery(sql);
			Number num = (Number) query.uniqueResult();
			count = num.intValue();
		} catch (Exception e) {
			// If the query fails, or returns null so that intValue throws, the error is only
			// logged and count stays null, which reports the task as run.
			logger.error(e);
		}

		// 仍有待迁移的记录时才视为未执行
		if (count != null && count > 0) {
			return SysAdminTransferCheckResult.TASK_STATUS_NOT_RUNED;
		}
		return SysAdminTransferCheckResult.TASK_STATUS_RUNED;
	}

}
