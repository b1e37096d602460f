/*
 * Adds no methods to IBaseDao, so this log's persistence relies only on inherited base operations.
 */
package com.selnotix.kmss.sys.authentication.identity.dao;

import com.selnotix.kmss.common.dao.IBaseDao;

public interface ISysAuthenRpLogDao extends IBaseDao {

}
