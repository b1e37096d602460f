package com.selnotix.kmss.sys.modeling.auth.dao;

import com.selnotix.kmss.common.dao.IBaseDao;

/**
 * 用户角色DAO
 * 
 */
public interface ISysModelingAuthUraDao extends IBaseDao {
}
