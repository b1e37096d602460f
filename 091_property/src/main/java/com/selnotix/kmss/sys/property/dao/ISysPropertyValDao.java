package com.selnotix.kmss.sys.property.dao;

import com.selnotix.kmss.common.dao.IBaseDao;

/**
 * 扩展属性值Dao接口
 */
public interface ISysPropertyValDao extends IBaseDao {
}
