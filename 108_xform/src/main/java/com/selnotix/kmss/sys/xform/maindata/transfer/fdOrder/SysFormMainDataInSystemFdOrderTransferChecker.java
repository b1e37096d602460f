/*
 * Decides whether the in-system data order migration has already run by looking up the transfer
 * task record whose fdUuid matches the context's UUID. A status of 1 on the first matching record
 * means run. No record, another status, or any exception all lead to not-run. The in-system data
 * service it looks up is not used by the check.
 */
package com.selnotix.kmss.sys.xform.maindata.transfer.fdOrder;

import com.selnotix.kmss.sys.admin.transfer.model.SysAdminTransferTask;
import com.selnotix.kmss.sys.admin.transfer.service.ISysAdminTransferChecker;
import com.selnotix.kmss.sys.admin.transfer.service.ISysAdminTransferTaskService;
import com.selnotix.kmss.sys.admin.transfer.service.spring.SysAdminTransferCheckContext;
import com.selnotix.kmss.sys.admin.transfer.service.spring.SysAdminTransferCheckResult;
import com.selnotix.kmss.sys.xform.maindata.service.ISysFormMainDataInsystemService;
import com.selnotix.kmss.util.SpringBeanUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SysFormMainDataInSystemFdOrderTransferChecker
		implements ISysAdminTransferChecker {

	protected final Log logger = LogFactory.getLog(getClass());

	@Override
	public SysAdminTransferCheckResult check(
			SysAdminTransferCheckContext context) {

		ISysAdminTransferTaskService sysAdminTransferTaskService = (ISysAdminTransferTaskService) SpringBeanUtil
				.getBean("sysAdminTransferTaskService");
		ISysFormMainDataInsystemService sysFormMainDataInsystemService = (ISysFormMainDataInsystemService) SpringBeanUtil
				.getBean("sysFormMainDataInsystemService");
		try {
			String uuid = context.getUUID();

			List list = new ArrayList();
			// The UUID is written straight into the where clause, and only the first matching task
			// is checked.
			list = sysAdminTransferTaskService.getBaseDao().findValue(null,
					"sysAdminTransferTask.fdUuid='" + uuid + "'", null);

			if (list.size() > 0) {
				SysAdminTransferTask task = (SysAdminTransferTask) list.get(0);
				// 状态为1表示已执行过
				if (task.getFdStatus().shortValue() == 1) {
					return SysAdminTransferCheckResult.TASK_STATUS_RUNED;
				}
			}

		} catch (Exception e) {
			// The exception is logged and swallowed, so the method ends with not-run.
			logger.error("检查是否执行过旧数据迁移异常", e);
		}
		return SysAdminTransferCheckResult.TASK_STATUS_NOT_RUNED;
	}
}
