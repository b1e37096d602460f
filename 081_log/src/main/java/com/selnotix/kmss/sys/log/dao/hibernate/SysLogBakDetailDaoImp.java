/*
 * Binds ISysLogBakDetailDao to BaseDaoImp with no added members, so all data access is inherited.
 */
package com.selnotix.kmss.sys.log.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.sys.log.dao.ISysLogBakDetailDao;

public class SysLogBakDetailDaoImp extends BaseDaoImp implements ISysLogBakDetailDao {
}
