/*
 * Hibernate DAO for log backup records that relies entirely on BaseDaoImp.
 */
package com.selnotix.kmss.tic.core.log.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.tic.core.log.dao.ITicCoreLogMainBackupDao;

public class TicCoreLogMainBackupDaoImp extends BaseDaoImp
		implements ITicCoreLogMainBackupDao {

}
