/*
 * Decides whether progress values still need copying into the numeric progress field. A transfer
 * record matching the context UUID with status 1 means the step already ran. Failing that, a task
 * table with no rows also counts as done. Errors are logged and reported as NOT_RUNED.
 */
package com.selnotix.kmss.sys.task.transfer;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.sys.admin.transfer.model.SysAdminTransferTask;
import com.selnotix.kmss.sys.admin.transfer.service.ISysAdminTransferChecker;
import com.selnotix.kmss.sys.admin.transfer.service.ISysAdminTransferTaskService;
import com.selnotix.kmss.sys.admin.transfer.service.spring.SysAdminTransferCheckContext;
import com.selnotix.kmss.sys.admin.transfer.service.spring.SysAdminTransferCheckResult;
import com.selnotix.kmss.sys.task.service.ISysTaskMainService;
import com.selnotix.kmss.util.SpringBeanUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 任务主表新增字段 进度-百分比时运行检测类
 */
public class SysTaskProgressTransferChecker implements ISysAdminTransferChecker {

	protected final Log logger = LogFactory.getLog(getClass());

	@Override
	public SysAdminTransferCheckResult check(SysAdminTransferCheckContext ctx) {
		ISysAdminTransferTaskService sysAdminTransferTaskService = (ISysAdminTransferTaskService) SpringBeanUtil
				.getBean("sysAdminTransferTaskService");
		ISysTaskMainService sysTaskMainService = (ISysTaskMainService) SpringBeanUtil
				.getBean("sysTaskMainService");
		try {
			String uuid = ctx.getUUID();
			List list = new ArrayList();
			list = sysAdminTransferTaskService.getBaseDao().findValue(null,
					"sysAdminTransferTask.fdUuid='" + uuid + "'", null);
			// Only the first record returned for the UUID is inspected; any status other than 1
			// leads on to the task query.
			if (list.size() > 0) {
				SysAdminTransferTask sysAdminTransferTask = (SysAdminTransferTask) list.get(0);
				if (sysAdminTransferTask.getFdStatus() == 1) {
					return SysAdminTransferCheckResult.TASK_STATUS_RUNED;
				}
			}
			HQLInfo hqlInfo = new HQLInfo();
			// The query has no filter, so any task row makes the list non-empty and leaves the
			// result at NOT_RUNED.
			hqlInfo.setRowSize(15);
			list = sysTaskMainService.findValue(hqlInfo);
			if (list.size() == 0) {
				return SysAdminTransferCheckResult.TASK_STATUS_RUNED;
			}
		} catch (Exception e) {
			logger.error("检查是否执行过旧数据迁移为空异常", e);
		}
		return SysAdminTransferCheckResult.TASK_STATUS_NOT_RUNED;
	}
}
