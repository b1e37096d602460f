package com.selnotix.kmss.sys.authentication;

import com.selnotix.kmss.sys.authentication.user.LoginConfig;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.sys.organization.service.ISysOrgPersonService;
import com.selnotix.kmss.util.TransactionUtils;

import java.util.Date;

import org.springframework.context.ApplicationListener;

/**
 * 监听用户锁定事件: the person's lock time (when the lock ends, which LoginConfig.lockTime reads at
 * each login) becomes now plus the lock minutes of the password security settings, written in a
 * transaction of its own.
 */
public class EKPAuthenticationLockListener
        implements ApplicationListener<EKPAuthenticationLockEvent> {

    private ISysOrgPersonService sysOrgPersonService;

    public void setSysOrgPersonService(ISysOrgPersonService sysOrgPersonService) {
        this.sysOrgPersonService = sysOrgPersonService;
    }

    @Override
    public void onApplicationEvent(EKPAuthenticationLockEvent event) {
        SysOrgPerson person = (SysOrgPerson) event.getSource();
        Date lockTime = new Date(System.currentTimeMillis() + LoginConfig.getLOCK_MINU() * 60000L);
        TransactionUtils.doInNewTransaction(() -> sysOrgPersonService.getBaseDao().getHibernateSession()
                .createSQLQuery("update sys_org_person set fd_lock_time = :lockTime where fd_id = :fdId")
                .setParameter("lockTime", lockTime)
                .setParameter("fdId", person.getFdId())
                .executeUpdate());
    }
}
