package com.selnotix.kmss.sys.property.dao;

import com.selnotix.kmss.common.dao.IBaseDao;

/***
 * 扩展属性字段Dao接口
 */
public interface ISysPropertyDefineDao extends IBaseDao  {
}
