package com.selnotix.kmss.sys.modeling.auth.dao.hibernate;

import com.selnotix.kmss.sys.modeling.auth.dao.ISysModelingRightConfigDao;
import com.selnotix.kmss.sys.modeling.base.dao.hibernate.ModelingBaseDaoImp;

/**
 * 自定义应用“我的应用”我的应用配置实现
 * 
 */
public class SysModelingRightConfigDaoImp extends ModelingBaseDaoImp implements ISysModelingRightConfigDao {

}
