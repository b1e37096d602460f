/*
 * Implements ITicCoreNodeDao purely by inheritance; BaseDaoImp supplies every method and this
 * class adds none.
 */
package com.selnotix.kmss.tic.core.provider.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.tic.core.provider.dao.ITicCoreNodeDao;

public class TicCoreNodeDaoImp extends BaseDaoImp implements ITicCoreNodeDao {
	// empty implement
}
