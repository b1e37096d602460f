package com.selnotix.kmss.sys.log.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.sys.log.dao.ISysLogLogoutDao;

/**
 * A DAO for the logout backup table, under ISysLogLogoutDao. Its backup and deleteBack do nothing,
 * because SysLogLogoutDaoImp archives and purges these rows.
 */
public class SysLogLogoutBakDaoImp extends BaseDaoImp implements ISysLogLogoutDao {

    @Override
    public void backup() {
        // 空实现
    }

    @Override
    public void deleteBack() {
        // 空实现
    }
}
