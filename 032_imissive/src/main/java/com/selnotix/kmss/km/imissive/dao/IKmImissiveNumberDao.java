package com.selnotix.kmss.km.imissive.dao;

import com.selnotix.kmss.common.dao.IBaseDao;

/**
 * 来文发文编号信息设置Dao接口
 */
public interface IKmImissiveNumberDao extends IBaseDao {

}
