/*
 * Implements the REST-config DAO with an empty body, so all its behaviour is inherited from
 * ExtendDataDaoImp.
 */
package com.selnotix.kmss.sys.webservice2.dao.hibernate;

import com.selnotix.kmss.sys.metadata.interfaces.ExtendDataDaoImp;
import com.selnotix.kmss.sys.webservice2.dao.ISysWebserviceRestConfigDao;

public class SysWebserviceRestConfigDaoImp extends ExtendDataDaoImp implements ISysWebserviceRestConfigDao {

}
