/*
 * Adds nothing to IBaseDao and serves only as a distinct DAO type.
 */
package com.selnotix.kmss.sys.unit.dao;

import com.selnotix.kmss.common.dao.IBaseDao;

public interface IKmImissiveUnitDao extends IBaseDao {
}
