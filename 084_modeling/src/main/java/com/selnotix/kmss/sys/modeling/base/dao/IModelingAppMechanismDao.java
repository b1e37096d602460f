package com.selnotix.kmss.sys.modeling.base.dao;

import com.selnotix.kmss.common.dao.IBaseDao;

/**
 * 机制映射表（历史） DAO接口
 *
 */
public interface IModelingAppMechanismDao extends IBaseDao {


}
