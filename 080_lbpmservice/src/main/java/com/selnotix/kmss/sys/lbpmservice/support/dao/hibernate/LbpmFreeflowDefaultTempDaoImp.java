/*
 * Takes all of its behaviour from ExtendDataDaoImp rather than BaseDaoImp and declares no members
 * of its own.
 */
package com.selnotix.kmss.sys.lbpmservice.support.dao.hibernate;

import com.selnotix.kmss.sys.lbpmservice.support.dao.ILbpmFreeflowDefaultTempDao;
import com.selnotix.kmss.sys.metadata.interfaces.ExtendDataDaoImp;

public class LbpmFreeflowDefaultTempDaoImp extends ExtendDataDaoImp implements
		ILbpmFreeflowDefaultTempDao {

}
