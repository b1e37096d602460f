/*
 * DAO contract that stores a configuration map under a string key and reads it back by that key.
 */
package com.selnotix.kmss.sys.appconfig.dao;

import com.selnotix.kmss.common.dao.IBaseCoreDao;

import java.util.Map;

/**
 * 系统应用配置信息 DAO接口
 */
public interface ISysAppConfigDao extends IBaseCoreDao {

	public void add(String fdKey, Map dataMap) throws Exception;

	public Map findByKey(String fdKey) throws Exception;

}
