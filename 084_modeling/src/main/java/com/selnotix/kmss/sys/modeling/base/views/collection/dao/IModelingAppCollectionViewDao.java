/*
 * Marker DAO interface for collection views, adding nothing to IBaseDao.
 */
package com.selnotix.kmss.sys.modeling.base.views.collection.dao;

import com.selnotix.kmss.common.dao.IBaseDao;

public interface IModelingAppCollectionViewDao extends IBaseDao {

}
