/*
 * Reports to the admin transfer framework whether the supervise data migration has already run. It
 * looks up the transfer task record for the context's UUID and counts supervise main documents
 * that still lack fdLastModifiedTime. Only when that task's status is 1 and the count is zero does
 * it report the task as run. Any exception is logged and the result falls back to not run.
 */
package com.selnotix.kmss.km.supervise.transfer;

import com.selnotix.kmss.km.supervise.service.IKmSuperviseMainService;
import com.selnotix.kmss.sys.admin.transfer.model.SysAdminTransferTask;
import com.selnotix.kmss.sys.admin.transfer.service.ISysAdminTransferChecker;
import com.selnotix.kmss.sys.admin.transfer.service.ISysAdminTransferTaskService;
import com.selnotix.kmss.sys.admin.transfer.service.spring.SysAdminTransferCheckContext;
import com.selnotix.kmss.sys.admin.transfer.service.spring.SysAdminTransferCheckResult;
import com.selnotix.kmss.util.SpringBeanUtil;

import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class KmSuperviseChecker implements ISysAdminTransferChecker {
	protected final Log logger = LogFactory.getLog(getClass());
	
	@Override
	public SysAdminTransferCheckResult check(
			SysAdminTransferCheckContext sysAdminTransferCheckContext) {
		// Both services are fetched by bean name on each call rather than injected.
		ISysAdminTransferTaskService sysAdminTransferTaskService = (ISysAdminTransferTaskService) SpringBeanUtil
				.getBean("sysAdminTransferTaskService");
		IKmSuperviseMainService kmSuperviseMainService = (IKmSuperviseMainService) SpringBeanUtil.getBean("kmSuperviseMainService");
		try {
			//1、判断旧督办主文档是否都跑过
			List<Long> mainCount = (List<Long>) kmSuperviseMainService.getBaseDao().
														findValue("count(*)", "kmSuperviseMain.fdLastModifiedTime is null", null);
			//2、判断督办管理是否跑过
			String uuid = sysAdminTransferCheckContext.getUUID();
			List list = sysAdminTransferTaskService.getBaseDao()
					.findValue(null,
							"sysAdminTransferTask.fdUuid='" + uuid + "'", null);
			if (list.size() > 0) {
				SysAdminTransferTask sysAdminTransferTask = (SysAdminTransferTask) list
						.get(0);
				// mainCount.get(0) is a Long that unboxes for the comparison with 0. A status of 1
				// alone is not enough while any document still has a null fdLastModifiedTime, so a
				// partial run is reported as not run.
				if ((sysAdminTransferTask.getFdStatus() == 1) && 
						(mainCount.get(0) == 0)
						) {
					return SysAdminTransferCheckResult.TASK_STATUS_RUNED;
				}
			}
		} catch (Exception e) {
			logger.error("检查督办管理是否为空异常", e);
		}
		// Reached when no task record matches the UUID, when either condition fails, or after an
		// exception.
		return SysAdminTransferCheckResult.TASK_STATUS_NOT_RUNED;
	}
}
