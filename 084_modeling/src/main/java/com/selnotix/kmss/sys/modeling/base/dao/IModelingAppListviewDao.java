package com.selnotix.kmss.sys.modeling.base.dao;

/**
 * 列表视图 DAO接口
 *
 */
public interface IModelingAppListviewDao extends IModelingAppListviewBaseDao {

}
