/*
 * Base DAO implementation for attention scope records; every behaviour comes from BaseDaoImp
 * unchanged.
 */
package com.selnotix.kmss.sys.lbpmext.attention.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.sys.lbpmext.attention.dao.ILbpmExtAttentionScopeDao;

public class LbpmExtAttentionScopeDaoImp extends BaseDaoImp implements ILbpmExtAttentionScopeDao {
	
	
}
