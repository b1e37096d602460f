/*
 * Answers the admin transfer check for cluster configuration from the static CLUSTER_ENABLED flag
 * alone, without reading the context argument.
 */
package com.selnotix.kmss.sys.cluster.transfer;

import com.selnotix.kmss.sys.admin.transfer.service.ISysAdminTransferChecker;
import com.selnotix.kmss.sys.admin.transfer.service.spring.SysAdminTransferCheckContext;
import com.selnotix.kmss.sys.admin.transfer.service.spring.SysAdminTransferCheckResult;
import com.selnotix.kmss.sys.cluster.util.SysClusterConstants;

public class SysClusterConfigNotifyChecker implements ISysAdminTransferChecker {
    @Override
    public SysAdminTransferCheckResult check(SysAdminTransferCheckContext sysAdminTransferCheckContext) {
        // Enabled clustering yields TASK_AUTO, and disabled clustering yields TASK_STATUS_READ.
        if(SysClusterConstants.CLUSTER_ENABLED){
            return SysAdminTransferCheckResult.TASK_AUTO;
        }else{
            return SysAdminTransferCheckResult.TASK_STATUS_READ;
        }
    }
}
