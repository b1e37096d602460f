package com.selnotix.kmss.sys.modeling.base.application.dao;

import com.selnotix.kmss.common.dao.IBaseDao;

/**
 * 外部共享DAO接口
 *
 */
public interface IModelingExternalShareDao extends IBaseDao {

}
