/*
 * Ties the import DAO interface to the base implementation and adds no behaviour of its own.
 */
package com.selnotix.kmss.sys.transport.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.sys.transport.dao.ISysTransportImportDao;

public class SysTransportImportDaoImp extends BaseDaoImp implements ISysTransportImportDao {

}
