package com.selnotix.kmss.km.imissive.dao;

import com.selnotix.kmss.common.dao.IBaseDao;

/**
 * 退回意见Dao接口
 */
public interface IKmImissiveReturnOpinionDao extends IBaseDao {

}
