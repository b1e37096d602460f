package com.selnotix.kmss.sys.modeling.base.dao;

import com.selnotix.kmss.common.dao.IBaseDao;

/**
 * 导入配置表 DAO接口
 *
 */
public interface IModelingImportConfigDao extends IBaseDao {
}
