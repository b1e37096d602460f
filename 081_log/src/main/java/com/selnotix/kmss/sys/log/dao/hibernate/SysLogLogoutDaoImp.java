/*
 * Moves aged logout log rows to SysLogLogoutBak and purges that table later. backup copies
 * SysLogLogout rows created before a cutoff backupBeforeDay days ago, then deletes them from the
 * live entity. deleteBack removes SysLogLogoutBak rows older than deleteBackBeforeDay days. Both
 * compare fdCreateTime and use the session from BaseDaoImp.
 */
package com.selnotix.kmss.sys.log.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.sys.log.dao.ISysLogLogoutDao;

import java.util.Calendar;
import java.util.Date;

public class SysLogLogoutDaoImp extends BaseDaoImp implements ISysLogLogoutDao {
    /**
     * Left at 0 if unset, which puts the cutoff at the current moment.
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
        // With backupBeforeDay = 60, logout rows created more than 60 days before now are
        // archived.
        backupCal.add(Calendar.DAY_OF_MONTH, -backupBeforeDay);
        Date backupDate = backupCal.getTime();
        // The seven properties match in name and order on both sides, so each value maps into the
        // same backup property.
        String hsql = "insert into SysLogLogoutBak (fdId,fdCreateTime,fdIp,fdOperator,fdOperatorId,fdBrowser,fdEquipment) select fdId,fdCreateTime,fdIp,fdOperator,fdOperatorId,fdBrowser,fdEquipment from SysLogLogout sysLogLogout where fdCreateTime<:backupdate";
        getSession().createQuery(hsql).setDate("backupdate", backupDate).executeUpdate();
        // Shares the cutoff with the copy and must run after it, so no row is deleted before it is
        // saved.
        getSession().createQuery("delete SysLogLogout where fdCreateTime<:backupdate").setDate("backupdate", backupDate).executeUpdate();
    }

    @Override
    public void deleteBack() {
        Calendar deleteBackCal = Calendar.getInstance();
        deleteBackCal.add(Calendar.DAY_OF_MONTH, -deleteBackBeforeDay);
        Date deleteBackDate = deleteBackCal.getTime();
        // The purge reads only the backup entity, so the live table is not touched.
        getSession().createQuery("delete SysLogLogoutBak where fdCreateTime<:deleteBackDate").setDate("deleteBackDate", deleteBackDate).executeUpdate();
    }
}
