package com.selnotix.kmss.sys.webservice2.dao;

import com.selnotix.kmss.common.dao.IBaseDao;

/**
 * ESB用户映射Dao设计
 * 
 */
public interface ISysWebserviceUserDao extends IBaseDao {
}
