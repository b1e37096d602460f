/*
 * Scope entry DAO that relies entirely on the base DAO implementation for its operations.
 */
package com.selnotix.kmss.sys.lbpmext.voteweight.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.sys.lbpmext.voteweight.dao.ILbpmVoteWeightScopeDao;

public class LbpmVoteWeightScopeDaoImp extends BaseDaoImp
        implements ILbpmVoteWeightScopeDao {

}
