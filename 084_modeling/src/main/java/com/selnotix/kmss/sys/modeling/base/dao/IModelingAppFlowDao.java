package com.selnotix.kmss.sys.modeling.base.dao;

import com.selnotix.kmss.common.dao.IBaseDao;

/**
 * 低代码单据流程id关联表 DAO接口
 *
 */
public interface IModelingAppFlowDao extends IBaseDao {


}
