/*
 * Transfer check for the partition task: check ignores its context and returns the NOT_RUNED
 * status constant for any call.
 */
package com.selnotix.kmss.kms.log.transfer;

import com.selnotix.kmss.sys.admin.transfer.service.ISysAdminTransferChecker;
import com.selnotix.kmss.sys.admin.transfer.service.spring.SysAdminTransferCheckContext;
import com.selnotix.kmss.sys.admin.transfer.service.spring.SysAdminTransferCheckResult;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class KmsLogPartitionTransferChecker implements ISysAdminTransferChecker{
    
    protected final Log logger = LogFactory.getLog(getClass());
    
    @Override
    public SysAdminTransferCheckResult check(SysAdminTransferCheckContext taskContext) {
        // Returned unconditionally, without inspecting any tables.
        return SysAdminTransferCheckResult.TASK_STATUS_NOT_RUNED;
    }
}
