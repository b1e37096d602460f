/*
 * DAO interface for cited main data; it adds no methods.
 */
package com.selnotix.kmss.sys.xform.base.dao;

import com.selnotix.kmss.common.dao.IBaseDao;

public interface ISysFormMainDataCitedDao extends IBaseDao {

}
