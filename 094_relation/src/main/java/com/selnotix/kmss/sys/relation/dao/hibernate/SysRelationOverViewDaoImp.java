/*
 * Hibernate implementation of the overview DAO, using the inherited BaseDaoImp behaviour
 * unchanged.
 */
package com.selnotix.kmss.sys.relation.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.sys.relation.dao.ISysRelationOverViewDao;

public class SysRelationOverViewDaoImp extends BaseDaoImp implements ISysRelationOverViewDao {
}
