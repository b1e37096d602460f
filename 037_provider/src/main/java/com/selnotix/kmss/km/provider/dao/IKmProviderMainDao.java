/*
 * Marker DAO contract that adds no methods to those inherited from IBaseDao.
 */
package com.selnotix.kmss.km.provider.dao;

import com.selnotix.kmss.common.dao.IBaseDao;

public interface IKmProviderMainDao extends IBaseDao {
}
