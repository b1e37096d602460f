/*
 * Marker DAO for timeout strategy records, with every operation inherited from IBaseDao.
 */
package com.selnotix.kmss.sys.modeling.base.formDesign.dao;

import com.selnotix.kmss.common.dao.IBaseDao;

public interface IModelingAutoTimeoutStrategyDao extends IBaseDao {
}
