package com.selnotix.kmss.sys.property.dao;

import com.selnotix.kmss.common.dao.IBaseDao;

/**
 * 扩展属性归档过滤规则dao接口
 */
public interface ISysPropertyFilterDao extends IBaseDao {
}
