/*
 * Adds no members; ILbpmWorkitemDataDao is served entirely by the inherited BaseDaoImp.
 */
package com.selnotix.kmss.sys.lbpmservice.support.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.sys.lbpmservice.support.dao.ILbpmWorkitemDataDao;

public class LbpmWorkitemDataDaoImp extends BaseDaoImp implements ILbpmWorkitemDataDao {

}
