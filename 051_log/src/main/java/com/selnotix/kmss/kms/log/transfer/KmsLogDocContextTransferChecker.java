/*
 * Answers every transfer check with TASK_STATUS_NOT_RUNED, ignoring the context.
 * KmsLogDocContextTransferTask inherits this check, so that task is always reported as not yet
 * run.
 */
package com.selnotix.kmss.kms.log.transfer;

import com.selnotix.kmss.sys.admin.transfer.service.ISysAdminTransferChecker;
import com.selnotix.kmss.sys.admin.transfer.service.spring.SysAdminTransferCheckContext;
import com.selnotix.kmss.sys.admin.transfer.service.spring.SysAdminTransferCheckResult;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class KmsLogDocContextTransferChecker
        implements ISysAdminTransferChecker {
	protected final Log logger = LogFactory.getLog(getClass());

	@Override
	public SysAdminTransferCheckResult check(
			SysAdminTransferCheckContext sysAdminTransferCheckContext) {
		return SysAdminTransferCheckResult.TASK_STATUS_NOT_RUNED;
	}
}
