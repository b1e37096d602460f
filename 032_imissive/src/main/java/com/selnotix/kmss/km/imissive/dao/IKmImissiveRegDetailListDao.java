package com.selnotix.kmss.km.imissive.dao;

import com.selnotix.kmss.common.dao.IBaseDao;

/**
 * 收发文登记收文详细交办列表Dao接口
 */
public interface IKmImissiveRegDetailListDao extends IBaseDao {

}
