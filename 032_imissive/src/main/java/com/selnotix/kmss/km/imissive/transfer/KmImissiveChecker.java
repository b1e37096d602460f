/*
 * Answers whether a data transfer task has run by looking up its task record through the UUID in
 * the check context and reading the record's status; any failure along the way is logged and
 * reported as not run.
 */
package com.selnotix.kmss.km.imissive.transfer;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.sys.admin.transfer.model.SysAdminTransferTask;
import com.selnotix.kmss.sys.admin.transfer.service.ISysAdminTransferChecker;
import com.selnotix.kmss.sys.admin.transfer.service.ISysAdminTransferTaskService;
import com.selnotix.kmss.sys.admin.transfer.service.spring.SysAdminTransferCheckContext;
import com.selnotix.kmss.sys.admin.transfer.service.spring.SysAdminTransferCheckResult;
import com.selnotix.kmss.util.SpringBeanUtil;

import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Reports a missive transfer task as run when its task record (found by the context's UUID) has
 * status 1, else as not run.
 */
public class KmImissiveChecker implements ISysAdminTransferChecker {

	protected final Log logger = LogFactory.getLog(getClass());

	@Override
	public SysAdminTransferCheckResult check(SysAdminTransferCheckContext context) {
		// The service is fetched from Spring by name on every call rather than injected.
		ISysAdminTransferTaskService sysAdminTransferTaskService = (ISysAdminTransferTaskService) SpringBeanUtil
				.getBean("sysAdminTransferTaskService");
		try {
			HQLInfo hqlInfo = new HQLInfo();
			hqlInfo.setWhereBlock("sysAdminTransferTask.fdUuid=:fdUuid");
			hqlInfo.setParameter("fdUuid", context.getUUID());
			List list = sysAdminTransferTaskService.findList(hqlInfo);
			// Only the first matching record counts; an empty result falls through to not run.
			if (list.size() > 0 && ((SysAdminTransferTask) list.get(0)).getFdStatus() == 1) {
				return SysAdminTransferCheckResult.TASK_STATUS_RUNED;
			}
		} catch (Exception e) {
			// Swallowed after logging, so the caller always gets a result.
			logger.error("检查公文迁移任务异常", e);
		}
		return SysAdminTransferCheckResult.TASK_STATUS_NOT_RUNED;
	}
}
