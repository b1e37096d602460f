/*
 * Decides whether the partner-info data migration still needs to run, for the admin transfer
 * framework. check() reports the task as already run in three cases: the task record for the
 * context's UUID has status 1, the main service finds no collaboration records, or a native count
 * of km_collaborate_main returns zero. Any exception is logged and swallowed, so the result falls
 * back to NOT_RUNED. KmCollaborateTransferTask extends this class and reuses both check() and the
 * logger.
 */
package com.selnotix.kmss.km.collaborate.transfer;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.km.collaborate.model.KmCollaborateMain;
import com.selnotix.kmss.km.collaborate.service.IKmCollaborateMainService;
import com.selnotix.kmss.sys.admin.transfer.model.SysAdminTransferTask;
import com.selnotix.kmss.sys.admin.transfer.service.ISysAdminTransferChecker;
import com.selnotix.kmss.sys.admin.transfer.service.ISysAdminTransferTaskService;
import com.selnotix.kmss.sys.admin.transfer.service.spring.SysAdminTransferCheckContext;
import com.selnotix.kmss.sys.admin.transfer.service.spring.SysAdminTransferCheckResult;
import com.selnotix.kmss.util.SpringBeanUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 新增字段数据迁移-->检查器
 *
 */
public class KmCollaborateTransferChecker implements ISysAdminTransferChecker {
    /**
     * Protected so that the task subclass logs through the same logger.
     */
    protected final Log logger = LogFactory.getLog(getClass());

    @Override
    public SysAdminTransferCheckResult check(SysAdminTransferCheckContext sysAdminTransferCheckContext) {
        IKmCollaborateMainService mainService = (IKmCollaborateMainService) SpringBeanUtil.getBean("kmCollaborateMainService");
        ISysAdminTransferTaskService sysAdminTransferTaskService = (ISysAdminTransferTaskService) SpringBeanUtil.getBean("sysAdminTransferTaskService");
        try {
            String uuid = sysAdminTransferCheckContext.getUUID();
            List rels = new ArrayList();
            // Only the first record matching the UUID matters; with no record, the check goes on
            // to the data tests.
            rels = sysAdminTransferTaskService.getBaseDao().findValue(null,
                    "sysAdminTransferTask.fdUuid='" + uuid + "'", null);
            if (rels.size() > 0) {
                SysAdminTransferTask model = (SysAdminTransferTask) rels.get(0);
                if (model.getFdStatus() == 1) {
                    return SysAdminTransferCheckResult.TASK_STATUS_RUNED;
                }
            }
            // An HQLInfo with no where block loads every collaboration record, so an empty list
            // means there is nothing to migrate.
            List<KmCollaborateMain> collaborateMainList =  mainService.findList(new HQLInfo());
            if (collaborateMainList.size() == 0){
                return SysAdminTransferCheckResult.TASK_STATUS_RUNED;
            }

            String hqlcount = "select count(*) from km_collaborate_main";

            // The count comes back as one value whose Java type depends on the driver, so it is
            // parsed from its text form.
            List list = mainService.getBaseDao().getHibernateSession().createSQLQuery(hqlcount).list();

            if (Long.parseLong(list.get(0).toString()) == 0) {
                return SysAdminTransferCheckResult.TASK_STATUS_RUNED;
            }
        } catch (Exception e) {
            logger.error("检查是否执行过旧数据迁移为空异常", e);
        }
        // Reached when no test above reports the task as run, or when any step threw.
        return SysAdminTransferCheckResult.TASK_STATUS_NOT_RUNED;
    }
}
