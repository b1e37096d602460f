/*
 * DAO interface built on IBaseCoreDao; it declares no methods of its own.
 */
package com.selnotix.kmss.sys.xform.base.dao;

import com.selnotix.kmss.common.dao.IBaseCoreDao;

public interface ISysFormTemplateDao extends IBaseCoreDao {

}
