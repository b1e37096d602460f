package com.selnotix.kmss.sys.modeling.base.formlog.dao;

import com.selnotix.kmss.common.dao.IBaseDao;

/**
 * 配置关联表
 */
public interface IModelingFieldMappingDao extends IBaseDao {

}
