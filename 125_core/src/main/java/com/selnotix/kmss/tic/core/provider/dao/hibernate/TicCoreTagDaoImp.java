/*
 * Implements ITicCoreTagDao by extending BaseDaoImp; the class adds nothing, so all behaviour is
 * inherited.
 */
package com.selnotix.kmss.tic.core.provider.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.tic.core.provider.dao.ITicCoreTagDao;

public class TicCoreTagDaoImp extends BaseDaoImp implements ITicCoreTagDao {
	// empty implement
}
