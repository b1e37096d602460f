package com.selnotix.kmss.sys.modeling.auth.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.sys.modeling.auth.dao.ISysModelingAuthUraDao;

/**
 * 用户角色DAO实现
 * 
 */
public class SysModelingAuthUraDaoImp extends BaseDaoImp implements ISysModelingAuthUraDao {

}
