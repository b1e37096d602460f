package com.selnotix.kmss.sys.modeling.base.formlog.dao;

import com.selnotix.kmss.common.dao.IBaseDao;

/**
 * 字段修改表
 */
public interface IModelingFieldModifiedLogDao extends IBaseDao {
}
