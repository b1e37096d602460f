/*
 * Interface that adds no members to IBaseDao, so callers get only the inherited operations.
 */
package com.selnotix.kmss.sys.cluster.dao;

import com.selnotix.kmss.common.dao.IBaseDao;

public interface ISysClusterGroupDao extends IBaseDao {

}
