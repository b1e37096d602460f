package com.selnotix.kmss.km.imissive.dao;

import com.selnotix.kmss.common.dao.IBaseDao;

/**
 * 发文分类统计Dao接口
 */
public interface IKmImissiveStatDao extends IBaseDao {

}
