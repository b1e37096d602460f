package com.selnotix.kmss.km.imissive.dao;

import com.selnotix.kmss.common.dao.IBaseDao;

/**
 * 来文阅读记录Dao接口
 */
public interface IKmImissiveAttTrackDao extends IBaseDao {

}
