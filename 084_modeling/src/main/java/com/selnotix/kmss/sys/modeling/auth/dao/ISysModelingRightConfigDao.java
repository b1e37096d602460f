package com.selnotix.kmss.sys.modeling.auth.dao;

import com.selnotix.kmss.common.dao.IBaseDao;

/**
 * 自定义应用“我的应用”我的应用配置
 * 
 */
public interface ISysModelingRightConfigDao extends IBaseDao {

}
