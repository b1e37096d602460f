package com.selnotix.kmss.sys.modeling.base.dao;

import com.selnotix.kmss.common.dao.IBaseDao;

/**
 * 常用操作项 DAO接口
 *
 */
public interface ISysModelingOperationDao extends IBaseDao {
}
