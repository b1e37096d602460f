package com.selnotix.kmss.km.imissive.dao;

import com.selnotix.kmss.common.dao.IBaseDao;

/**
 * 收发文登记文单校对批示操作Dao接口
 */
public interface IKmImissiveRegDetailOpinionDao extends IBaseDao {

}
