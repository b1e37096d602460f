package com.selnotix.kmss.km.imissive.dao;

import com.selnotix.kmss.common.dao.IBaseDao;

/**
 * 办理时限配置详细信息Dao接口
 */
public interface IKmImissiveDeadLineConfigDetailDao extends IBaseDao {

}
