package com.selnotix.kmss.km.imissive.dao;

import com.selnotix.kmss.common.dao.IBaseDao;

/**
 * 收发文登记阅读操作 阅读记录
 */
public interface IKmImissiveRegQuLogDetailDao extends IBaseDao {

}
