/*
 * Implements ILbpmAssignDao entirely through BaseDaoImp's inherited code, adding no members.
 */
package com.selnotix.kmss.sys.lbpmservice.support.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.sys.lbpmservice.support.dao.ILbpmAssignDao;

public class LbpmAssignDaoImp extends BaseDaoImp implements ILbpmAssignDao {

}
