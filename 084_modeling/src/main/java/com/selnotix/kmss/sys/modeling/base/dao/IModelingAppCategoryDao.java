package com.selnotix.kmss.sys.modeling.base.dao;

import com.selnotix.kmss.common.dao.IBaseDao;

/**
 * 组件分类信息表 DAO接口
 *
 */
public interface IModelingAppCategoryDao extends IBaseDao {

}
