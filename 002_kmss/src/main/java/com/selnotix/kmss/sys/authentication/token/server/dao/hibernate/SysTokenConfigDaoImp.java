/*
 * Hibernate DAO for token configuration records, inheriting all persistence behaviour from
 * BaseDaoImp unchanged.
 */
package com.selnotix.kmss.sys.authentication.token.server.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.sys.authentication.token.server.dao.ISysTokenConfigDao;

public class SysTokenConfigDaoImp extends BaseDaoImp implements ISysTokenConfigDao {

}
