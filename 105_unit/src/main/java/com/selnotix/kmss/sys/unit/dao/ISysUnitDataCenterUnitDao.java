/*
 * A DAO type for data-center units with only IBaseDao's generic operations.
 */
package com.selnotix.kmss.sys.unit.dao;

import com.selnotix.kmss.common.dao.IBaseDao;

public interface ISysUnitDataCenterUnitDao extends IBaseDao {
}
