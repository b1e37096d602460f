package com.selnotix.kmss.km.imissive.dao;

import com.selnotix.kmss.common.dao.IBaseDao;

/**
 * 签名Dao接口
 */
public interface IKmImissiveSignatureDao extends IBaseDao {

}
