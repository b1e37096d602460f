package com.selnotix.kmss.km.imissive.dao;

import com.selnotix.kmss.common.dao.IBaseDao;

/**
 * 印章Dao接口
 */
public interface IKmImissiveStampDao extends IBaseDao {

}
