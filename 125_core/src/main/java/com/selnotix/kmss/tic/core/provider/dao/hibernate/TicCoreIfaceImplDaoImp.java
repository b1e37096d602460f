/*
 * Pairs ITicCoreIfaceImplDao with BaseDaoImp; no members are added, so inherited code does all the
 * work.
 */
package com.selnotix.kmss.tic.core.provider.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.tic.core.provider.dao.ITicCoreIfaceImplDao;

public class TicCoreIfaceImplDaoImp extends BaseDaoImp implements ITicCoreIfaceImplDao {
	// empty implement
}
