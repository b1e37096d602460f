/*
 * Joins ITicCoreIfaceDao to BaseDaoImp; the class adds no members, so BaseDaoImp supplies all
 * behaviour.
 */
package com.selnotix.kmss.tic.core.provider.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.tic.core.provider.dao.ITicCoreIfaceDao;

public class TicCoreIfaceDaoImp extends BaseDaoImp implements ITicCoreIfaceDao {
	// empty implement
}
