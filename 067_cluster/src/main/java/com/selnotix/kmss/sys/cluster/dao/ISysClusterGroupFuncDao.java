/*
 * Extends IBaseDao with one bulk delete that removes group-function rows by their group key.
 */
package com.selnotix.kmss.sys.cluster.dao;

import com.selnotix.kmss.common.dao.IBaseDao;

public interface ISysClusterGroupFuncDao extends IBaseDao {
	
	public void deleteByGroupKey(String groupKey) throws Exception;

}
