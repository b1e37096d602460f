package com.selnotix.kmss.km.imissive.dao;

import com.selnotix.kmss.common.dao.IBaseDao;

/**
 * 文单校对Dao接口
 */
public interface IKmImissiveOutSignDao extends IBaseDao {

}
