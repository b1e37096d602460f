package com.selnotix.kmss.km.imissive.dao;

import com.selnotix.kmss.common.dao.IBaseDao;

/**
 * 发文管理播发日志Dao接口
 */
public interface IKmImissiveSpreadAuthLogDao extends IBaseDao {

}
