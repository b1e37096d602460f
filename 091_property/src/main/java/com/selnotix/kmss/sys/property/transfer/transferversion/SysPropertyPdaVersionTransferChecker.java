/*
 * Answers every transfer check with the not-run status; neither the context argument nor any
 * stored data is read to decide it.
 */
package com.selnotix.kmss.sys.property.transfer.transferversion;

import com.selnotix.kmss.sys.admin.transfer.service.ISysAdminTransferChecker;
import com.selnotix.kmss.sys.admin.transfer.service.spring.SysAdminTransferCheckContext;
import com.selnotix.kmss.sys.admin.transfer.service.spring.SysAdminTransferCheckResult;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SysPropertyPdaVersionTransferChecker implements ISysAdminTransferChecker {

	protected final Logger logger = LoggerFactory
			.getLogger(this.getClass());

	public SysAdminTransferCheckResult check(
			SysAdminTransferCheckContext sysAdminTransferCheckContext) {
		// This status is the only possible result, so every caller sees the same answer.
		return SysAdminTransferCheckResult.TASK_STATUS_NOT_RUNED;
	}
}
