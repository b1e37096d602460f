/*
 * Runs the supervise migration step: one native SQL update copies each main document's creation
 * time into its last-modified time where that is still null, which is the condition the inherited
 * check counts.
 */
package com.selnotix.kmss.km.supervise.transfer;

import com.selnotix.kmss.km.supervise.service.IKmSuperviseMainService;
import com.selnotix.kmss.sys.admin.transfer.service.ISysAdminTransferTask;
import com.selnotix.kmss.sys.admin.transfer.service.spring.SysAdminTransferContext;
import com.selnotix.kmss.sys.admin.transfer.service.spring.SysAdminTransferResult;
import com.selnotix.kmss.util.SpringBeanUtil;

import org.hibernate.Query;

public class KmSuperviseTask extends KmSuperviseChecker implements
		ISysAdminTransferTask {
	@Override
	public SysAdminTransferResult run(
			SysAdminTransferContext sysAdminTransferContext) {
		IKmSuperviseMainService kmSuperviseMainService = (IKmSuperviseMainService) SpringBeanUtil.getBean("kmSuperviseMainService");
		try {
			// The null filter leaves rows that are already set untouched, so running the update
			// again changes nothing.
			String hql1 = "update km_supervise_main set fd_last_modified_time=doc_create_time where fd_last_modified_time is null";
			Query q1 = kmSuperviseMainService.getBaseDao().getHibernateSession().createSQLQuery(hql1);
			q1.executeUpdate();
		} catch (Exception e) {
			logger.error("执行旧数据迁移为空异常", e);
		}
		// Failures are only logged and OK is returned either way; the inherited check then decides
		// from the data whether the step counts as done.
		return SysAdminTransferResult.OK;
	}
}
