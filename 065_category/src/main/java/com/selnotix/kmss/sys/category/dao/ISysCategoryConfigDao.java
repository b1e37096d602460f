/*
 * Persists category configuration as key/value pairs, replaced as a whole and read back as one
 * map.
 */
package com.selnotix.kmss.sys.category.dao;

import com.selnotix.kmss.common.dao.IBaseCoreDao;

import java.util.Map;

public interface ISysCategoryConfigDao extends IBaseCoreDao {

	public void add(Map fieldValues) throws Exception;

	public Map findByKey() throws Exception;
}
