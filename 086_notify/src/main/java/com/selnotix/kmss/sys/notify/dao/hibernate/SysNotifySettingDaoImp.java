package com.selnotix.kmss.sys.notify.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseCoreInnerDaoImp;
import com.selnotix.kmss.sys.notify.dao.ISysNotifySettingDao;

/**
 * 消息设置 DaoImpl
 * 
 */
public class SysNotifySettingDaoImp extends BaseCoreInnerDaoImp
        implements ISysNotifySettingDao {
}
