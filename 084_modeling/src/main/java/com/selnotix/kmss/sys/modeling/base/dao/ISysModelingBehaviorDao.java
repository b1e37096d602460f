package com.selnotix.kmss.sys.modeling.base.dao;

import com.selnotix.kmss.common.dao.IBaseDao;

/**
 * 按钮行为表 DAO接口
 *
 */
public interface ISysModelingBehaviorDao extends IBaseDao {

}
