/*
 * Hibernate DAO for operation log records that relies entirely on BaseDaoImp.
 */
package com.selnotix.kmss.tic.core.log.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.tic.core.log.dao.ITicCoreLogOptDao;

public class TicCoreLogOptDaoImp extends BaseDaoImp
          implements ITicCoreLogOptDao
{

}
