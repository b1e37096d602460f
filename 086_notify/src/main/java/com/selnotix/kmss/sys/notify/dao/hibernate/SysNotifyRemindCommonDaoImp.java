/*
 * Reminder message settings DAO. It relies on inherited inner DAO behaviour and adds only the
 * model name SysNotifyRemindCommon.
 */
package com.selnotix.kmss.sys.notify.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseCoreInnerDaoImp;
import com.selnotix.kmss.sys.notify.dao.ISysNotifyRemindCommonDao;

/**
 * 提醒消息设置 DaoImpl
 * 
 */
public class SysNotifyRemindCommonDaoImp extends BaseCoreInnerDaoImp
        implements ISysNotifyRemindCommonDao {

    @Override
    public String getModelName() {
        return "SysNotifyRemindCommon";
    }

}
