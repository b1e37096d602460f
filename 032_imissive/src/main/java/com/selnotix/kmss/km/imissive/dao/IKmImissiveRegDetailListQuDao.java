package com.selnotix.kmss.km.imissive.dao;

import com.selnotix.kmss.common.dao.IBaseDao;

/**
 * 收发文登记收文阅文信息区Dao接口
 */
public interface IKmImissiveRegDetailListQuDao extends IBaseDao {

}
