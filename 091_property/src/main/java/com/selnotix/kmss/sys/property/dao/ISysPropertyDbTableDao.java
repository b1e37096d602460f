/*
 * Core data access interface for property database tables, adding no methods.
 */
package com.selnotix.kmss.sys.property.dao;

import com.selnotix.kmss.common.dao.IBaseCoreDao;

public interface ISysPropertyDbTableDao extends IBaseCoreDao {
}
