/*
 * Reports whether the goal-to-goal2 transfer still has to run, judged only by whether the old
 * sys_introduce_goal table exists.
 */
package com.selnotix.kmss.sys.introduce.transfer.goal2;

import com.selnotix.kmss.sys.admin.transfer.service.ISysAdminTransferChecker;
import com.selnotix.kmss.sys.admin.transfer.service.spring.SysAdminTransferCheckContext;
import com.selnotix.kmss.sys.admin.transfer.service.spring.SysAdminTransferCheckResult;
import com.selnotix.kmss.util.DbUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SysIntroduceGoal2TransferChecker implements ISysAdminTransferChecker{
	protected static final Logger logger = LoggerFactory.getLogger(SysIntroduceGoal2TransferChecker.class);
	@Override
	public SysAdminTransferCheckResult check(
			SysAdminTransferCheckContext sysAdminTransferCheckContext) {
		try {
			if (!DbUtils.isExitTable("sys_introduce_goal")) {
				return SysAdminTransferCheckResult.TASK_STATUS_RUNED;// 旧表不存在即视为已转换
			}
		} catch (Exception e) {
			// A failed existence check is logged and falls through, so the task is reported as not
			// yet run.
			logger.warn(e.getMessage(), e);
		}
		return SysAdminTransferCheckResult.TASK_STATUS_NOT_RUNED;
	}

}
