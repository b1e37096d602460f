/*
 * Marker DAO for tag-document relations, adding nothing to IBaseDao.
 */
package com.selnotix.kmss.sys.tag.dao;

import com.selnotix.kmss.common.dao.IBaseDao;

public interface ISysTagMainRelationDao extends IBaseDao {
}
