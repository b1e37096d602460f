package com.selnotix.kmss.sys.property.dao;

import com.selnotix.kmss.common.dao.IBaseDao;

/**
 * 扩展字段在其他模块中的引用
 */
public interface ISysPropertyReferenceDao extends IBaseDao {
}
