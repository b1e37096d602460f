/*
 * Marker DAO for tag main documents, extending IBaseCoreDao with nothing added.
 */
package com.selnotix.kmss.sys.tag.dao;

import com.selnotix.kmss.common.dao.IBaseCoreDao;

public interface ISysTagMainDao extends IBaseCoreDao {
}
