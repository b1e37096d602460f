/*
 * Adds nothing to BaseDaoImp; every operation is inherited unchanged.
 */
package com.selnotix.kmss.sys.iassister.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.sys.iassister.dao.ISysIassisterPmDao;

public class SysIassisterPmDaoImp extends BaseDaoImp
		implements
			ISysIassisterPmDao {

}
