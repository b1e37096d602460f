/*
 * Extends the base DAO with a query that returns all records of a named model.
 */
package com.selnotix.kmss.sys.transport.dao;

import com.selnotix.kmss.common.dao.IBaseDao;

import java.util.List;

public interface ISysTransportExportDao extends IBaseDao {
	public List getAllByModelName(String fdModelName) throws Exception;

}
