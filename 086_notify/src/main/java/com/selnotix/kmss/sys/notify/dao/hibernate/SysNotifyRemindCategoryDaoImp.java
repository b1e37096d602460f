/*
 * Reminder item settings DAO. It reuses the inherited inner DAO behaviour and only supplies the
 * model name SysNotifyRemindCategory.
 */
package com.selnotix.kmss.sys.notify.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseCoreInnerDaoImp;
import com.selnotix.kmss.sys.notify.dao.ISysNotifyRemindCategoryDao;

/**
 * 提醒项设置 DaoImpl
 * 
 */
public class SysNotifyRemindCategoryDaoImp extends BaseCoreInnerDaoImp
        implements ISysNotifyRemindCategoryDao {

    @Override
    public String getModelName() {
        return "SysNotifyRemindCategory";
    }
}
