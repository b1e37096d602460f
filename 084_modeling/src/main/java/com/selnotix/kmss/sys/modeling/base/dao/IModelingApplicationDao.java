package com.selnotix.kmss.sys.modeling.base.dao;

import com.selnotix.kmss.common.dao.IBaseDao;

/**
 * 低代码平台 DAO接口
 */
public interface IModelingApplicationDao extends IBaseDao {

}
