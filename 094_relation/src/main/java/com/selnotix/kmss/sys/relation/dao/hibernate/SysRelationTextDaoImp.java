/*
 * Hibernate implementation of the relation text DAO, using the inherited BaseDaoImp behaviour
 * unchanged.
 */
package com.selnotix.kmss.sys.relation.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.sys.relation.dao.ISysRelationTextDao;

public class SysRelationTextDaoImp extends BaseDaoImp implements ISysRelationTextDao {
}
