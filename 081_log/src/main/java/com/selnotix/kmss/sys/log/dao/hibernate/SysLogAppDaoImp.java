/*
 * Archives and purges app log rows using two day counts set through the setters. backup copies
 * each SysLogApp row whose fdCreateTime is older than the backup cutoff into SysLogAppBak, then
 * deletes it from SysLogApp. deleteBack removes SysLogAppBak rows older than the second cutoff.
 * Both run HQL bulk statements in the session from BaseDaoImp.
 */
package com.selnotix.kmss.sys.log.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.sys.log.dao.ISysLogAppDao;
import com.selnotix.kmss.sys.log.model.BaseSysLogApp;

import java.util.Calendar;
import java.util.Date;

public class SysLogAppDaoImp extends BaseDaoImp implements ISysLogAppDao {
    /**
     * Days a row stays in SysLogApp. It is 0 if the setter is never called, which puts the cutoff
     * at the current moment.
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
        // Adding a negative day count rolls back across month and year ends. For example, 30 days
        // back from the 10th lands in the previous month.
        backupCal.add(Calendar.DAY_OF_MONTH, -backupBeforeDay);
        Date backupDate = backupCal.getTime();
        // The insert column list and the select list both come from BaseSysLogApp.fields, so they
        // always match in count and order.
        String hsql = new StringBuilder().append("insert into SysLogAppBak (")
                .append(BaseSysLogApp.fields)
                .append(") select ")
                .append(BaseSysLogApp.fields)
                .append(" from SysLogApp sysLogApp where fdCreateTime<:backupdate")
                .toString();
        getSession().createQuery(hsql).setDate("backupdate", backupDate).executeUpdate();
        // This runs after the copy, with the same cutoff value, so it targets the rows the insert
        // just matched. Deleting first would leave nothing to copy.
        getSession().createQuery("delete SysLogApp where fdCreateTime<:backupdate").setDate("backupdate", backupDate).executeUpdate();
    }

    @Override
    public void deleteBack() {
        Calendar deleteBackCal = Calendar.getInstance();
        // With deleteBackBeforeDay = 90, backup rows created more than 90 days before now are
        // removed.
        deleteBackCal.add(Calendar.DAY_OF_MONTH, -deleteBackBeforeDay);
        Date deleteBackDate = deleteBackCal.getTime();
        getSession().createQuery("delete SysLogAppBak where fdCreateTime<:deleteBackDate").setDate("deleteBackDate", deleteBackDate).executeUpdate();
    }
}
