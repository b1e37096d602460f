/*
 * Archives and purges scheduled-job log rows by age. backup copies SysLogJob rows whose
 * fdStartTime is before a cutoff backupBeforeDay days ago into SysLogJobBak, then deletes them
 * from SysLogJob. deleteBack clears SysLogJobBak rows older than deleteBackBeforeDay days. Unlike
 * the other log DAOs, age is measured by fdStartTime rather than fdCreateTime.
 */
package com.selnotix.kmss.sys.log.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.sys.log.dao.ISysLogJobDao;

import java.util.Calendar;
import java.util.Date;

public class SysLogJobDaoImp extends BaseDaoImp implements ISysLogJobDao {
    /**
     * 0 when never set, so the cutoff is the current moment.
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
        // For example, backupBeforeDay = 3 sets the cutoff three days before now.
        backupCal.add(Calendar.DAY_OF_MONTH, -backupBeforeDay);
        Date backupDate = backupCal.getTime();
        // The same eight properties appear in both lists in the same order, so start and end
        // times, result and duration copy across one-to-one.
        String hsql = "insert into SysLogJobBak (fdId,fdStartTime,fdEndTime,fdSubject,fdJobClass,fdSuccess,fdMessages,fdTaskDuration) select fdId,fdStartTime,fdEndTime,fdSubject,fdJobClass,fdSuccess,fdMessages,fdTaskDuration from SysLogJob sysLogJob where fdStartTime<:backupdate";
        getSession().createQuery(hsql).setDate("backupdate", backupDate).executeUpdate();
        // This uses the same fdStartTime cutoff and runs after the copy, so it removes exactly the
        // rows the insert selected.
        getSession().createQuery("delete SysLogJob where fdStartTime<:backupdate").setDate("backupdate", backupDate).executeUpdate();
    }

    @Override
    public void deleteBack() {
        Calendar deleteBackCal = Calendar.getInstance();
        deleteBackCal.add(Calendar.DAY_OF_MONTH, -deleteBackBeforeDay);
        Date deleteBackDate = deleteBackCal.getTime();
        // Purges backup rows by fdStartTime, the same property used for archiving.
        getSession().createQuery("delete SysLogJobBak where fdStartTime<:deleteBackDate").setDate("deleteBackDate", deleteBackDate).executeUpdate();
    }
}
