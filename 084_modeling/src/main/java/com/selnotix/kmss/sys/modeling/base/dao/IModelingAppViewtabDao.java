package com.selnotix.kmss.sys.modeling.base.dao;

import com.selnotix.kmss.common.dao.IBaseDao;

/**
 * Tab页签   DAO接口
 *
 */
public interface IModelingAppViewtabDao extends IBaseDao {

}
