/*
 * Adds no members; ILbpmSubFormDao is served entirely by the inherited BaseDaoImp.
 */
package com.selnotix.kmss.sys.lbpmservice.support.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.sys.lbpmservice.support.dao.ILbpmSubFormDao;

public class LbpmSubFormDaoImp extends BaseDaoImp implements ILbpmSubFormDao {

}
