package com.selnotix.kmss.sys.modeling.base.dao;

import com.selnotix.kmss.common.dao.IBaseDao;

/**
 * 流程主数据模型定义表 DAO接口
 *
 */
public interface IModelingAppModelDao extends IBaseDao {
}
