/*
 * Tells the admin transfer framework whether the in-system main data migration still has to run.
 * It answers "run" when the task with the context's UUID is recorded with status 1, or when no
 * in-system record has a null fdRangeXform. Otherwise, including after a caught and logged
 * exception, it answers "not run".
 */
package com.selnotix.kmss.sys.xform.maindata.transfer;

import com.selnotix.kmss.common.dao.HQLInfo;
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

/**
 * 表单主数据的内置数据执行数据迁移检查
 * 
 */

public class SysFormMainDataInsystemTransferChecker implements ISysAdminTransferChecker {

	protected final Log logger = LogFactory.getLog(getClass());

	@Override
	public SysAdminTransferCheckResult check(SysAdminTransferCheckContext sysAdminTransferCheckContext) {
		ISysAdminTransferTaskService sysAdminTransferTaskService = (ISysAdminTransferTaskService) SpringBeanUtil.getBean("sysAdminTransferTaskService");
		ISysFormMainDataInsystemService sysFormMainDataInsystemService = (ISysFormMainDataInsystemService) SpringBeanUtil.getBean("sysFormMainDataInsystemService");

		try {
			// 1、检查任务是否已经执行过
			String uuid = sysAdminTransferCheckContext.getUUID();
			List list = new ArrayList();
			list = sysAdminTransferTaskService.getBaseDao().findValue(null,
					"sysAdminTransferTask.fdUuid='" + uuid + "'", null);
			// Only the first task record is read. Any status other than 1 falls through to the
			// data check.
			if (list.size() > 0) {
				SysAdminTransferTask sysAdminTransferTask = (SysAdminTransferTask) list.get(0);
				// 任务已经执行过，返回已执行
				if (sysAdminTransferTask.getFdStatus() == 1) {
					return SysAdminTransferCheckResult.TASK_STATUS_RUNED;
				}
			}
			// 2、 检查模块旧数据是否为空
			HQLInfo hqlInfo = new HQLInfo();
			// Only whether any row exists matters, so fetching at most 15 rows suffices.
			hqlInfo.setRowSize(15);
			hqlInfo.setModelName(sysFormMainDataInsystemService.getBaseDao()
					.getModelName());
			String tableName = hqlInfo.getModelTable();
			// A null fdRangeXform is what marks an in-system record as not yet migrated. Once
			// every record has a value, the check reports the task as done.
			hqlInfo
					.setWhereBlock(tableName + ".fdRangeXform = null");
			List results = sysFormMainDataInsystemService.findList(hqlInfo);
			if (results.size() == 0) {
				return SysAdminTransferCheckResult.TASK_STATUS_RUNED;
			}
		} catch (Exception e) {
			logger.error("检查是否执行过旧数据迁移为空异常", e);
		}
		return SysAdminTransferCheckResult.TASK_STATUS_NOT_RUNED;
	}
}
