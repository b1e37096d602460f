package com.selnotix.kmss.elec.core.authentication.dao;

import com.selnotix.kmss.common.dao.IBaseDao;

/**
 * 认证日志表 Dao接口
 * 
 */
public interface IElecAuthenLogDao extends IBaseDao {

}
