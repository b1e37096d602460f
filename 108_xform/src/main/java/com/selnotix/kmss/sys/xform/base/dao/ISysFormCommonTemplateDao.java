/*
 * DAO interface that adds no methods to the base DAO contract.
 */
package com.selnotix.kmss.sys.xform.base.dao;

import com.selnotix.kmss.common.dao.IBaseDao;

public interface ISysFormCommonTemplateDao extends IBaseDao {

}
