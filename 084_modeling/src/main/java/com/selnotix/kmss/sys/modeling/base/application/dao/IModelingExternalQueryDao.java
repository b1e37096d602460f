package com.selnotix.kmss.sys.modeling.base.application.dao;

import com.selnotix.kmss.common.dao.IBaseDao;

/**
 * 外部查询Dao接口
 *
 */
public interface IModelingExternalQueryDao extends IBaseDao {
}
