/*
 * Archives and ages out login log rows. backup derives a cutoff backupBeforeDay days before now,
 * copies SysLogLogin rows created earlier into SysLogLoginBak, and then deletes them from
 * SysLogLogin. deleteBack deletes SysLogLoginBak rows created before a cutoff deleteBackBeforeDay
 * days back. Both day counts are injected through the setters and default to 0.
 */
package com.selnotix.kmss.sys.log.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.sys.log.dao.ISysLogLoginDao;

import java.util.Calendar;
import java.util.Date;

public class SysLogLoginDaoImp extends BaseDaoImp implements ISysLogLoginDao {
    /**
     * Age in days after which login rows move to the backup entity.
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
        // Going back past the start of a month is handled by Calendar. For example, 5 days back
        // from the 2nd gives a day in the previous month.
        backupCal.add(Calendar.DAY_OF_MONTH, -backupBeforeDay);
        Date backupDate = backupCal.getTime();
        // Both lists carry the same twelve properties in the same order, including fdVerification,
        // fdType and fdUserAgent. The two must change together.
        String hsql = "insert into SysLogLoginBak (fdId,fdCreateTime,fdIp,fdOperator,fdOperatorId,fdLocation,fdBrowser,fdEquipment,fdVerification,fdType,fdUrl,fdUserAgent) select fdId,fdCreateTime,fdIp,fdOperator,fdOperatorId,fdLocation,fdBrowser,fdEquipment,fdVerification,fdType,fdUrl,fdUserAgent from SysLogLogin sysLogLogin where fdCreateTime<:backupdate";
        getSession().createQuery(hsql).setDate("backupdate", backupDate).executeUpdate();
        // The delete runs after the copy with the same cutoff, so the deleted rows have already
        // reached the backup entity.
        getSession().createQuery("delete SysLogLogin where fdCreateTime<:backupdate").setDate("backupdate", backupDate).executeUpdate();
    }

    @Override
    public void deleteBack() {
        Calendar deleteBackCal = Calendar.getInstance();
        deleteBackCal.add(Calendar.DAY_OF_MONTH, -deleteBackBeforeDay);
        Date deleteBackDate = deleteBackCal.getTime();
        // Only backup rows older than deleteBackBeforeDay days are removed. Newer ones stay.
        getSession().createQuery("delete SysLogLoginBak where fdCreateTime<:deleteBackDate").setDate("deleteBackDate", deleteBackDate).executeUpdate();
    }
}
