/*
 * An empty extension of IBaseDao giving this DAO its own interface type.
 */
package com.selnotix.kmss.sys.unit.dao;

import com.selnotix.kmss.common.dao.IBaseDao;

public interface ISysUnitSecretaryDao extends IBaseDao {
}
