/*
 * Contract for a check that examines a transfer check context and returns one status result.
 */
package com.selnotix.kmss.sys.admin.transfer.service;

import com.selnotix.kmss.sys.admin.transfer.service.spring.SysAdminTransferCheckContext;
import com.selnotix.kmss.sys.admin.transfer.service.spring.SysAdminTransferCheckResult;

public interface ISysAdminTransferChecker {

    SysAdminTransferCheckResult check(SysAdminTransferCheckContext context);
}
