/*
 * Binds the warn DAO interface to the generic base DAO, with no behaviour of its own.
 */
package com.selnotix.kmss.km.supervise.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.km.supervise.dao.IKmSuperviseWarnDao;

public class KmSuperviseWarnDaoImp extends BaseDaoImp implements IKmSuperviseWarnDao {

}
