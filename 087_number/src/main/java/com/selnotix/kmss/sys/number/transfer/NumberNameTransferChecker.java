/*
 * Decides whether the migration that fills in number-rule names still needs to run. It first looks
 * up the admin transfer task whose UUID matches the check context, and reports RUNED if that task
 * has status 1. Otherwise it reports RUNED when no SysNumberMain row has a null fdName, or when no
 * SysNumberMainFlow row exists, because then there is nothing to fill in. The three services are
 * fetched from the Spring context on every call. An exception is logged and the check falls
 * through to NOT_RUNED.
 */
package com.selnotix.kmss.sys.number.transfer;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.sys.admin.transfer.model.SysAdminTransferTask;
import com.selnotix.kmss.sys.admin.transfer.service.ISysAdminTransferChecker;
import com.selnotix.kmss.sys.admin.transfer.service.ISysAdminTransferTaskService;
import com.selnotix.kmss.sys.admin.transfer.service.spring.SysAdminTransferCheckContext;
import com.selnotix.kmss.sys.admin.transfer.service.spring.SysAdminTransferCheckResult;
import com.selnotix.kmss.sys.number.model.SysNumberMain;
import com.selnotix.kmss.sys.number.service.ISysNumberMainFlowService;
import com.selnotix.kmss.sys.number.service.ISysNumberMainService;
import com.selnotix.kmss.util.SpringBeanUtil;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 检查是否已执行过数据迁移：如果不存在fdName为空的记录
 * 
 */
public class NumberNameTransferChecker implements ISysAdminTransferChecker {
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
            // The UUID identifies this transfer among the stored admin transfer task records.
            String uuid = sysAdminTransferCheckContext.getUUID();
            List<SysAdminTransferTask> sysAdminTransferTasks = new ArrayList<SysAdminTransferTask>();
            // 检查是否执行过改迁移
            sysAdminTransferTasks = sysAdminTransferTaskService.getBaseDao().findValue(null,
                    "sysAdminTransferTask.fdUuid='" + uuid + "'", null);
            // Only the first matching task record is consulted; when none exists the check goes on
            // to the data probes.
            if (sysAdminTransferTasks.size() > 0) {
                SysAdminTransferTask sysAdminTransferTask = sysAdminTransferTasks.get(0);
                // Status 1 is treated as a finished transfer, so the number data is not queried at
                // all.
                if (sysAdminTransferTask.getFdStatus() == 1) {
                    return SysAdminTransferCheckResult.TASK_STATUS_RUNED;
                }
            }

            List<SysNumberMain> sysNumberMains = new ArrayList<SysNumberMain>();
            HQLInfo sysNumberMainHQL = new HQLInfo();
            // Only emptiness is tested, so a small page of 15 rows is enough to decide.
            sysNumberMainHQL.setRowSize(15);
            sysNumberMainHQL.setModelName("SysNumberMain");
            sysNumberMainHQL.setWhereBlock("fdName is null");
            sysNumberMains = sysNumberMainService.findValue(sysNumberMainHQL);
            // Every number record already has a name, so the name migration has nothing left to
            // do.
            if (sysNumberMains.size() == 0) {
                return SysAdminTransferCheckResult.TASK_STATUS_RUNED;
            }
            HQLInfo sysNumberMainFlowHQL = new HQLInfo();
            sysNumberMainFlowHQL.setRowSize(15);
            sysNumberMainFlowHQL.setModelName("SysNumberMainFlow");
            // With no flow records at all the migration is also reported as done, even if nameless
            // main rows exist.
            if (sysNumberMainFlowService.findValue(sysNumberMainFlowHQL).size() == 0) {
                return SysAdminTransferCheckResult.TASK_STATUS_RUNED;
            }
        } catch (Exception e) {
            logger.error("检查是否执行过旧数据迁移为空异常", e);
        }
        // Reached when the task is not marked finished and both probes returned rows, or when any
        // step threw.
        return SysAdminTransferCheckResult.TASK_STATUS_NOT_RUNED;
    }
}
