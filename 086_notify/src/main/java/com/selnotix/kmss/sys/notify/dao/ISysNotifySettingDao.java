package com.selnotix.kmss.sys.notify.dao;

import com.selnotix.kmss.common.dao.IBaseCoreDao;

/**
 * 实体接口
 * 
 */
public interface ISysNotifySettingDao extends IBaseCoreDao {

}
