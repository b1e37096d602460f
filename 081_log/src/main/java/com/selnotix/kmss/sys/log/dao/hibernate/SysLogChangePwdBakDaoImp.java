/*
 * A DAO for the password-change backup table, under ISysLogChangePwdDao. Its backup and deleteBack
 * do nothing, because SysLogChangePwdDaoImp archives and purges these rows.
 */
package com.selnotix.kmss.sys.log.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.sys.log.dao.ISysLogChangePwdDao;

public class SysLogChangePwdBakDaoImp extends BaseDaoImp implements ISysLogChangePwdDao {

    @Override
    public void backup() {
        // 空实现
    }

    @Override
    public void deleteBack() {
        // 空实现
    }
}
