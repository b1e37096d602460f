/*
 * Data-access contract for SysWebserviceMain records, adding a single list lookup to IBaseDao.
 */
package com.selnotix.kmss.sys.webservice2.dao;

import com.selnotix.kmss.common.dao.IBaseDao;
import com.selnotix.kmss.sys.webservice2.model.SysWebserviceMain;

import java.util.List;

/**
 * 常用接口服务Dao设计
 * 
 */
public interface ISysWebserviceMainDao extends IBaseDao {

	/**
	 * Declares no checked exception, so callers need not catch one.
	 */
	public List<SysWebserviceMain> findServiceList();

}
