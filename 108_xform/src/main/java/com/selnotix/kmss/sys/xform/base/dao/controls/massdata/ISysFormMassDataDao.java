/*
 * DAO interface for mass data; it adds no methods to IBaseDao.
 */
package com.selnotix.kmss.sys.xform.base.dao.controls.massdata;

import com.selnotix.kmss.common.dao.IBaseDao;

public interface ISysFormMassDataDao extends IBaseDao {

}
