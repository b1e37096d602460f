package com.selnotix.kmss.sys.property.dao;

import com.selnotix.kmss.common.dao.IBaseDao;

/**
 * 扩展属性归档设置表 Dao接口
 */
public interface ISysPropertyFilterSettingDao extends IBaseDao {
}
