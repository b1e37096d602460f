/*
 * Base checker for attachment transfer tasks. Its check returns the automatic-run result for every
 * context, and its logger is keyed by the runtime class, so subclasses log under their own name.
 */
package com.selnotix.kmss.sys.attachment.transfer;

import com.selnotix.kmss.sys.admin.transfer.service.ISysAdminTransferChecker;
import com.selnotix.kmss.sys.admin.transfer.service.spring.SysAdminTransferCheckContext;
import com.selnotix.kmss.sys.admin.transfer.service.spring.SysAdminTransferCheckResult;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SysAttTransferChecker implements ISysAdminTransferChecker {

	protected final Logger logger = LoggerFactory.getLogger(getClass());

	@Override
	public SysAdminTransferCheckResult check(
			SysAdminTransferCheckContext sysAdminTransferCheckContext) {
		// 全部自动执行
		return SysAdminTransferCheckResult.TASK_AUTO;
	}

}
