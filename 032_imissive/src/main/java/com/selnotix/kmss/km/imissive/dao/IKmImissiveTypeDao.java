package com.selnotix.kmss.km.imissive.dao;

import com.selnotix.kmss.common.dao.IBaseDao;

/**
 * 来文类型Dao接口
 */
public interface IKmImissiveTypeDao extends IBaseDao {

}
