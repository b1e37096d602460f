/*
 * Hibernate DAO for log management records that relies entirely on BaseDaoImp.
 */
package com.selnotix.kmss.tic.core.log.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.tic.core.log.dao.ITicCoreLogManageDao;

public class TicCoreLogManageDaoImp extends BaseDaoImp
          implements ITicCoreLogManageDao
{

}
