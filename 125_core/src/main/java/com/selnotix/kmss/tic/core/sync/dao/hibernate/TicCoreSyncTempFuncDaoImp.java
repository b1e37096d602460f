/*
 * Implements ITicCoreSyncTempFuncDao purely through BaseDaoImp; the empty body adds no behaviour,
 * so each call runs inherited code.
 */
package com.selnotix.kmss.tic.core.sync.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.tic.core.sync.dao.ITicCoreSyncTempFuncDao;

public class TicCoreSyncTempFuncDaoImp extends BaseDaoImp implements
        ITicCoreSyncTempFuncDao {

}
