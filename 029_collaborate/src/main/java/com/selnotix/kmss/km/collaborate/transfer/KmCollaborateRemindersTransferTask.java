/*
 * Fills in the reminder due time on collaboration records that have reminders switched on. run()
 * selects records with fdIsReminders 1, docStatus "30" and no fdRemidersTime. It sets each one's
 * time to now plus its fdRemindersDay days and saves it through the main service, one update per
 * record. Whether to run at all is decided by the inherited check().
 */
package com.selnotix.kmss.km.collaborate.transfer;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.km.collaborate.model.KmCollaborateMain;
import com.selnotix.kmss.km.collaborate.service.IKmCollaborateMainService;
import com.selnotix.kmss.sys.admin.transfer.service.ISysAdminTransferTask;
import com.selnotix.kmss.sys.admin.transfer.service.spring.SysAdminTransferContext;
import com.selnotix.kmss.sys.admin.transfer.service.spring.SysAdminTransferResult;
import com.selnotix.kmss.util.SpringBeanUtil;

import java.util.Calendar;
import java.util.List;

public class KmCollaborateRemindersTransferTask extends KmCollaborateRemindersTransferChecker implements ISysAdminTransferTask {
    @Override
    public SysAdminTransferResult run(SysAdminTransferContext sysAdminTransferContext) {
        IKmCollaborateMainService mainService = (IKmCollaborateMainService) SpringBeanUtil.getBean("kmCollaborateMainService");
        try {
            HQLInfo hqlInfo = new HQLInfo();
            // Only records that meet all three conditions are touched; docStatus is bound as the
            // string "30", not as a number.
            hqlInfo.setWhereBlock("kmCollaborateMain.fdIsReminders=1 and kmCollaborateMain.docStatus =:docStatus and " +
                    "kmCollaborateMain.fdRemidersTime = null");
            hqlInfo.setParameter("docStatus","30");
            List<KmCollaborateMain> collaborateList = mainService.findList(hqlInfo);
            for (int i = 0; i < collaborateList.size(); i++) {
                KmCollaborateMain collaborateMain = collaborateList.get(i);
                // A fresh Calendar for each record keeps the current time of day. With
                // fdRemindersDay 3 and a run at 10:15 on the 5th, the due time becomes 10:15 on
                // the 8th, rolling into the next month when needed.
                Calendar calendar = Calendar.getInstance();
                calendar.add(Calendar.DATE, collaborateMain.getFdRemindersDay());
                collaborateMain.setFdRemidersTime(calendar.getTime());
                mainService.update(collaborateMain);
            }
        } catch (Exception e) {
            logger.error("执行旧数据迁移为空异常", e);
            // Wrapping the exception in a RuntimeException lets the framework see the failure
            // instead of an OK result.
            throw new RuntimeException(e);
        }
        // Errors are logged and rethrown, so OK is returned only when all rows were updated. Rows
        // updated before a failure keep their new value.
        return SysAdminTransferResult.OK;
    }
}
