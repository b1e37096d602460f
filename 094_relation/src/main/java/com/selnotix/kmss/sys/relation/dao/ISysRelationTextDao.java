/*
 * Data access contract for relation text records, adding nothing to IBaseDao.
 */
package com.selnotix.kmss.sys.relation.dao;

import com.selnotix.kmss.common.dao.IBaseDao;

public interface ISysRelationTextDao extends IBaseDao {
}
