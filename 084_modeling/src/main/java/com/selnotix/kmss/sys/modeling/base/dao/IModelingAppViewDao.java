package com.selnotix.kmss.sys.modeling.base.dao;

import com.selnotix.kmss.common.dao.IBaseDao;

/**
 * 显示区   DAO接口
 *
 */
public interface IModelingAppViewDao extends IBaseDao {

}
