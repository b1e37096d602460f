/*
 * A DAO type for data centers with only the generic IBaseDao operations.
 */
package com.selnotix.kmss.sys.unit.dao;

import com.selnotix.kmss.common.dao.IBaseDao;

public interface ISysUnitDataCenterDao extends IBaseDao {
}
