package com.selnotix.kmss.km.imissive.dao;

import com.selnotix.kmss.common.dao.IBaseDao;

/**
 * 办理时限配置Dao接口
 */
public interface IKmImissiveDeadLineConfigDao extends IBaseDao {

}
