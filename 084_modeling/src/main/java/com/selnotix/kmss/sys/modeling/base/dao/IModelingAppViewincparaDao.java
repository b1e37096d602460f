package com.selnotix.kmss.sys.modeling.base.dao;

import com.selnotix.kmss.common.dao.IBaseDao;

/**
 * 视图参数配置项  DAO接口
 *
 */
public interface IModelingAppViewincparaDao extends IBaseDao {


}
