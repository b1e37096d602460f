package com.selnotix.kmss.sys.modeling.base.dao;

import com.selnotix.kmss.common.dao.IBaseDao;

/**
 * 低代码自定义扩展-数据校验   DAO接口
 *
 */
public interface IModelingAppDataValidateDao extends IBaseDao {

}
