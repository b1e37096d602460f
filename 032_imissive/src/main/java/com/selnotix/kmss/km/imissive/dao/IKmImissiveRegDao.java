package com.selnotix.kmss.km.imissive.dao;

import com.selnotix.kmss.common.dao.IBaseDao;

/**
 * 收发文登记信息Dao接口
 */
public interface IKmImissiveRegDao extends IBaseDao {

}
