/*
 * Decides whether the content-to-CLOB migration of number records still needs to run. It reports
 * RUNED when the admin transfer task with the context's UUID has status 1. It also reports RUNED
 * when either of two probes, one through the number main service and one through the number flow
 * service, comes back empty. Both probes receive the same HQLInfo, which holds only a row size of
 * 15. It reports NOT_RUNED when both probes found data, or when an exception was thrown and
 * logged.
 */
package com.selnotix.kmss.sys.number.transfer;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.sys.admin.transfer.model.SysAdminTransferTask;
import com.selnotix.kmss.sys.admin.transfer.service.ISysAdminTransferChecker;
import com.selnotix.kmss.sys.admin.transfer.service.ISysAdminTransferTaskService;
import com.selnotix.kmss.sys.admin.transfer.service.spring.SysAdminTransferCheckContext;
import com.selnotix.kmss.sys.admin.transfer.service.spring.SysAdminTransferCheckResult;
import com.selnotix.kmss.sys.number.service.ISysNumberMainFlowService;
import com.selnotix.kmss.sys.number.service.ISysNumberMainService;
import com.selnotix.kmss.util.SpringBeanUtil;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NumberTransferChecker implements ISysAdminTransferChecker {

    protected final Logger logger = LoggerFactory.getLogger(this.getClass());

    @Override
    public SysAdminTransferCheckResult check(SysAdminTransferCheckContext sysAdminTransferCheckContext) {
        ISysAdminTransferTaskService sysAdminTransferTaskService = (ISysAdminTransferTaskService) SpringBeanUtil
                .getBean("sysAdminTransferTaskService");
        ISysNumberMainService sysNumberMainService = (ISysNumberMainService) SpringBeanUtil
                .getBean("sysNumberMainService");
        ISysNumberMainFlowService sysNumberMainFlowService = (ISysNumberMainFlowService) SpringBeanUtil
                .getBean("sysNumberMainFlowService");
        try {
            String uuid = sysAdminTransferCheckContext.getUUID();
            // A raw list is reused for the task lookup and both probes, so the task row needs an
            // explicit cast.
            List list = new ArrayList();
            // 检查是否执行过改迁移
            list = sysAdminTransferTaskService.getBaseDao().findValue(null,
                    "sysAdminTransferTask.fdUuid='" + uuid + "'", null);
            if (list.size() > 0) {
                SysAdminTransferTask sysAdminTransferTask = (SysAdminTransferTask) list.get(0);
                // Status 1 is treated as a finished transfer, so the number data is not probed.
                if (sysAdminTransferTask.getFdStatus() == 1) {
                    return SysAdminTransferCheckResult.TASK_STATUS_RUNED;
                }
            }
            HQLInfo hqlInfo = new HQLInfo();
            // Only whether any row exists matters, so 15 rows are enough.
            hqlInfo.setRowSize(15);
            list = sysNumberMainService.findValue(hqlInfo);
            // 是否有数据
            if (list.size() == 0) {
                return SysAdminTransferCheckResult.TASK_STATUS_RUNED;
            }

            // The same query settings are passed again; the service determines which records are
            // searched.
            list = sysNumberMainFlowService.findValue(hqlInfo);
            if (list.size() == 0) {
                return SysAdminTransferCheckResult.TASK_STATUS_RUNED;
            }
        } catch (Exception e) {
            logger.error("检查是否执行过旧数据迁移为空异常", e);
        }
        // Reached when the task is not finished and both probes returned rows, or after a logged
        // exception.
        return SysAdminTransferCheckResult.TASK_STATUS_NOT_RUNED;
    }
}
