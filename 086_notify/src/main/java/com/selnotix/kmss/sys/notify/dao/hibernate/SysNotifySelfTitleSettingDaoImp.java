/*
 * Self title settings DAO that declares no members and relies wholly on the inherited base DAO.
 */
package com.selnotix.kmss.sys.notify.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.sys.notify.dao.ISysNotifySelfTitleSettingDao;

public class SysNotifySelfTitleSettingDaoImp extends BaseDaoImp
        implements ISysNotifySelfTitleSettingDao {

}
