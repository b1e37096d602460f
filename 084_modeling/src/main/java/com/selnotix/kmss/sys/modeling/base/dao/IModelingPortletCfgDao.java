package com.selnotix.kmss.sys.modeling.base.dao;

import com.selnotix.kmss.common.dao.IBaseDao;

/**
 * Portlet基本定义部分 DAO接口
 *
 */
public interface IModelingPortletCfgDao extends IBaseDao {

}
