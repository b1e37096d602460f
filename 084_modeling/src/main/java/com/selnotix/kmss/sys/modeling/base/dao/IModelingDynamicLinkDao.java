package com.selnotix.kmss.sys.modeling.base.dao;

import com.selnotix.kmss.common.dao.IBaseDao;

/**
 * 表单动态联动 DAO接口
 *
 */
public interface IModelingDynamicLinkDao extends IBaseDao {

}
