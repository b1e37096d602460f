package com.selnotix.kmss.sys.webservice2.dao;

import com.selnotix.kmss.common.dao.IBaseDao;

/**
 * REST接口 Dao
 * 
 */
public interface ISysWebserviceRestConfigDao extends IBaseDao {

}
