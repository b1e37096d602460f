package com.selnotix.kmss.sys.property.dao;

import com.selnotix.kmss.common.dao.IBaseDao;

/**
 * 扩展属性树结构dao接口
 */
public interface ISysPropertyTreeDao extends IBaseDao {
}
