/*
 * Adds no methods, so all data access comes from IBaseDao.
 */
package com.selnotix.kmss.sys.notify.dao;

import com.selnotix.kmss.common.dao.IBaseDao;

public interface ISysNotifySelfTitleSettingDao extends IBaseDao {

}
