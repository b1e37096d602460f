/*
 * Declares no members of its own and only extends the base DAO.
 */
package com.selnotix.kmss.sys.transport.dao;

import com.selnotix.kmss.common.dao.IBaseDao;

public interface ISysTransportImportDao extends IBaseDao {

}
