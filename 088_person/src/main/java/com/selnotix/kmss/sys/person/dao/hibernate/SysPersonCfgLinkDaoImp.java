/*
 * DAO implementation for CfgLink models, relying entirely on inherited BaseDaoImp behaviour.
 */
package com.selnotix.kmss.sys.person.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.sys.person.dao.ISysPersonCfgLinkDao;

public class SysPersonCfgLinkDaoImp extends BaseDaoImp implements
		ISysPersonCfgLinkDao {
}
