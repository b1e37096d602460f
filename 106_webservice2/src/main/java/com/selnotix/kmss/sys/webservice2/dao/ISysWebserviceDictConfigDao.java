package com.selnotix.kmss.sys.webservice2.dao;

import com.selnotix.kmss.common.dao.IBaseDao;

/**
 * 数据字典 Dao
 * 
 */
public interface ISysWebserviceDictConfigDao extends IBaseDao {
	
}
