package com.selnotix.kmss.km.imissive.dao;

import com.selnotix.kmss.common.dao.IBaseDao;

/**
 * 外部单位/公司发文交办Dao接口
 */
public interface IKmImissiveRegDetailListOuterDao extends IBaseDao {

}
