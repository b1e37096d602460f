package com.selnotix.kmss.km.imissive.dao;

import com.selnotix.kmss.common.dao.IBaseDao;

/**
 * 收发文阅读操作区域Dao接口
 */
public interface IKmImissiveRegQuDao extends IBaseDao {

}
