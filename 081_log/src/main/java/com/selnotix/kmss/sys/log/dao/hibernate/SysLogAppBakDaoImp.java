/*
 * A DAO for the app-log backup table, under ISysLogAppDao. Its backup and deleteBack do nothing,
 * because SysLogAppDaoImp moves and purges these rows.
 */
package com.selnotix.kmss.sys.log.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.sys.log.dao.ISysLogAppDao;

public class SysLogAppBakDaoImp extends BaseDaoImp implements ISysLogAppDao {

    @Override
    public void backup() {
        // 空实现
    }

    @Override
    public void deleteBack() {
        // 空实现
    }
}
