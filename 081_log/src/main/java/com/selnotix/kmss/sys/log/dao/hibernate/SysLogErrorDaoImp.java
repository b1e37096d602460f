/*
 * Archives and ages out error log rows. backup takes a cutoff backupBeforeDay days in the past,
 * copies SysLogError rows created before it into SysLogErrorBak, and then deletes those rows from
 * SysLogError. deleteBack deletes SysLogErrorBak rows created before a cutoff of
 * deleteBackBeforeDay days. The two day counts come from the setters.
 */
package com.selnotix.kmss.sys.log.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.sys.log.dao.ISysLogErrorDao;

import java.util.Calendar;
import java.util.Date;

public class SysLogErrorDaoImp extends BaseDaoImp implements ISysLogErrorDao {
    /**
     * Defaults to 0, which makes the backup cutoff the current moment.
     */
    private int backupBeforeDay;
    private int deleteBackBeforeDay;

    public void setBackupBeforeDay(int backupBeforeDay) {
        this.backupBeforeDay = backupBeforeDay;
    }

    public void setDeleteBackBeforeDay(int deleteBackBeforeDay) {
        this.deleteBackBeforeDay = deleteBackBeforeDay;
    }

    @Override
    public void backup() {
        Calendar backupCal = Calendar.getInstance();
        // With backupBeforeDay = 15, error rows created more than 15 days before now are moved.
        backupCal.add(Calendar.DAY_OF_MONTH, -backupBeforeDay);
        Date backupDate = backupCal.getTime();
        // Both lists name the same ten properties in the same order, including fdUrl, fdErrorInfo
        // and fdMethod. Keeping them aligned is what maps each value into the backup entity.
        String hsql = "insert into SysLogErrorBak (fdId,fdCreateTime,fdIp,fdOperator,fdOperatorId,fdUrl,fdErrorInfo,fdMethod,fdBrowser,fdEquipment) select fdId,fdCreateTime,fdIp,fdOperator,fdOperatorId,fdUrl,fdErrorInfo,fdMethod,fdBrowser,fdEquipment from SysLogError sysLogError where fdCreateTime<:backupdate";
        getSession().createQuery(hsql).setDate("backupdate", backupDate).executeUpdate();
        // The delete reuses the insert's cutoff and runs after it, so it removes what was just
        // copied.
        getSession().createQuery("delete SysLogError where fdCreateTime<:backupdate").setDate("backupdate", backupDate).executeUpdate();
    }

    @Override
    public void deleteBack() {
        Calendar deleteBackCal = Calendar.getInstance();
        deleteBackCal.add(Calendar.DAY_OF_MONTH, -deleteBackBeforeDay);
        Date deleteBackDate = deleteBackCal.getTime();
        // Rows older than deleteBackBeforeDay days leave the backup table for good. No other copy
        // is kept here.
        getSession().createQuery("delete SysLogErrorBak where fdCreateTime<:deleteBackDate").setDate("deleteBackDate", deleteBackDate).executeUpdate();
    }
}
