/*
 * Hibernate implementation of the foreign module DAO, using the inherited BaseDaoImp behaviour
 * unchanged.
 */
package com.selnotix.kmss.sys.relation.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.sys.relation.dao.ISysRelationForeignModuleDao;

public class SysRelationForeignModuleDaoImp extends BaseDaoImp implements ISysRelationForeignModuleDao {
}
