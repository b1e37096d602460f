/*
 * Binds ITicCoreSyncJobDao to BaseDaoImp; the empty body leaves every operation to the inherited
 * base class.
 */
package com.selnotix.kmss.tic.core.sync.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.tic.core.sync.dao.ITicCoreSyncJobDao;

public class TicCoreSyncJobDaoImp extends BaseDaoImp implements
        ITicCoreSyncJobDao {

}
