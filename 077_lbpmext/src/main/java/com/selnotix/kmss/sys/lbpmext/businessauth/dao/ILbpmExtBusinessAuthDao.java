/*
 * Declares no methods of its own and only inherits the IBaseDao contract.
 */
package com.selnotix.kmss.sys.lbpmext.businessauth.dao;

import com.selnotix.kmss.common.dao.IBaseDao;

public interface ILbpmExtBusinessAuthDao extends IBaseDao {
}
