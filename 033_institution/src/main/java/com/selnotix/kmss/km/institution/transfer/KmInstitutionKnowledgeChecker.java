/*
 * Tells the admin transfer tool whether the institution top-flag migration still has to run. It
 * first looks up the recorded task with this context's UUID, then counts documents whose fdIsTop
 * is null; either check can report the task as already run.
 */
package com.selnotix.kmss.km.institution.transfer;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.km.institution.service.IKmInstitutionKnowledgeService;
import com.selnotix.kmss.sys.admin.transfer.model.SysAdminTransferTask;
import com.selnotix.kmss.sys.admin.transfer.service.ISysAdminTransferChecker;
import com.selnotix.kmss.sys.admin.transfer.service.ISysAdminTransferTaskService;
import com.selnotix.kmss.sys.admin.transfer.service.spring.SysAdminTransferCheckContext;
import com.selnotix.kmss.sys.admin.transfer.service.spring.SysAdminTransferCheckResult;
import com.selnotix.kmss.util.SpringBeanUtil;

import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.Query;

/**
 * 迁移工具-制度文档置顶标志转换检查器：任务已执行，或已没有置顶标志为空的文档时为已执行
 */
public class KmInstitutionKnowledgeChecker implements ISysAdminTransferChecker {

	protected final Log logger = LogFactory.getLog(this.getClass());

	@Override
	public SysAdminTransferCheckResult check(
			SysAdminTransferCheckContext sysAdminTransferCheckContext) {
		// Both services are fetched from the Spring context on each call.
		ISysAdminTransferTaskService sysAdminTransferTaskService = (ISysAdminTransferTaskService) SpringBeanUtil
				.getBean("sysAdminTransferTaskService");
		IKmInstitutionKnowledgeService mainService = (IKmInstitutionKnowledgeService) SpringBeanUtil
				.getBean("kmInstitutionKnowledgeService");
		try {
			HQLInfo hqlInfo = new HQLInfo();
			hqlInfo.setWhereBlock("sysAdminTransferTask.fdUuid=:fdUuid");
			hqlInfo.setParameter("fdUuid", sysAdminTransferCheckContext.getUUID());
			List list = sysAdminTransferTaskService.getBaseDao().findList(hqlInfo);
			// Only the first task found with this UUID is checked, and status 1 counts as already
			// run.
			if (list.size() > 0 && ((SysAdminTransferTask) list.get(0)).getFdStatus() == 1) {
				return SysAdminTransferCheckResult.TASK_STATUS_RUNED;
			}
			Query q = mainService.getBaseDao().getHibernateSession().createQuery(
					"select count(*) from KmInstitutionKnowledge where fdIsTop is null");
			// No documents left with a null top flag means there is nothing to convert.
			if ((Long) q.uniqueResult() == 0) {
				return SysAdminTransferCheckResult.TASK_STATUS_RUNED;
			}
		} catch (Exception e) {
			// Errors are only logged, so a failed check falls through and reports the task as not
			// run.
			logger.error("检查制度文档是否需要迁移异常", e);
		}
		return SysAdminTransferCheckResult.TASK_STATUS_NOT_RUNED;
	}
}
