package com.selnotix.kmss.sys.modeling.base.dao;

import com.selnotix.kmss.common.dao.IBaseDao;

/**
 * 显示区常用操作组 DAO接口
 *
 */
public interface IModelingAppViewopersDao extends IBaseDao {

}
