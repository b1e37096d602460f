/*
 * Implements the recycle log DAO purely by inheriting BaseDaoImp; it adds no members.
 */
package com.selnotix.kmss.sys.recycle.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.sys.recycle.dao.ISysRecycleLogDao;

public class SysRecycleLogDaoImp extends BaseDaoImp implements ISysRecycleLogDao {

}
