/*
 * Tells the transfer framework whether the JDBC data set order migration has already run. check
 * loads the transfer task record whose fdUuid equals the UUID from the context. It reports run
 * only when that record's status is 1. If no record is found, the status is anything else, or the
 * lookup throws, it returns not-run.
 */
package com.selnotix.kmss.sys.xform.maindata.transfer.fdOrder;

import com.selnotix.kmss.sys.admin.transfer.model.SysAdminTransferTask;
import com.selnotix.kmss.sys.admin.transfer.service.ISysAdminTransferChecker;
import com.selnotix.kmss.sys.admin.transfer.service.ISysAdminTransferTaskService;
import com.selnotix.kmss.sys.admin.transfer.service.spring.SysAdminTransferCheckContext;
import com.selnotix.kmss.sys.admin.transfer.service.spring.SysAdminTransferCheckResult;
import com.selnotix.kmss.sys.xform.maindata.service.ISysFormJdbcDataSetService;
import com.selnotix.kmss.util.SpringBeanUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SysFormJdbcDataSetFdOrderTransferChecker implements ISysAdminTransferChecker{

	protected final Log logger = LogFactory.getLog(getClass());
	
	@Override
	public SysAdminTransferCheckResult check(SysAdminTransferCheckContext context) {
		ISysAdminTransferTaskService sysAdminTransferTaskService = (ISysAdminTransferTaskService) SpringBeanUtil
		.getBean("sysAdminTransferTaskService");
		ISysFormJdbcDataSetService sysFormJdbcService = (ISysFormJdbcDataSetService) SpringBeanUtil
			.getBean("xFormJdbcDataSetService");
		try {
			String uuid = context.getUUID();

			List list = new ArrayList();
			// Only a where clause is passed. If several rows share the UUID, only the first one
			// returned is checked.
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
			// An error is logged and the method falls through to the not-run result below instead
			// of passing the exception on.
			logger.error("检查是否执行过旧数据迁移异常", e);
		}
		return SysAdminTransferCheckResult.TASK_STATUS_NOT_RUNED;
	}
}
