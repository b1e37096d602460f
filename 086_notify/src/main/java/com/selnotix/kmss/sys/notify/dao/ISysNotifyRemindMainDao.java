package com.selnotix.kmss.sys.notify.dao;

import com.selnotix.kmss.common.dao.IBaseCoreDao;

/**
 * 提醒记录统计主表数据类
 */
public interface ISysNotifyRemindMainDao extends IBaseCoreDao {

}
