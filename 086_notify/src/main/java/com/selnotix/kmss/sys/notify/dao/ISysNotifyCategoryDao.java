package com.selnotix.kmss.sys.notify.dao;

import com.selnotix.kmss.common.dao.IBaseDao;

/**
 * 提醒类别 接口
 */
public interface ISysNotifyCategoryDao extends IBaseDao {

}
