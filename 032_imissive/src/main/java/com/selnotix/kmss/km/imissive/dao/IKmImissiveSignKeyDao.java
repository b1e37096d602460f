package com.selnotix.kmss.km.imissive.dao;

import com.selnotix.kmss.common.dao.IBaseDao;

/**
 * 签收文单二维码Dao接口
 */
public interface IKmImissiveSignKeyDao extends IBaseDao {

}
