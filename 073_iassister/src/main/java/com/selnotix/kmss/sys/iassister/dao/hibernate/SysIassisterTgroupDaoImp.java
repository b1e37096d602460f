/*
 * Adds nothing to BaseCoreInnerDaoImp; every operation is inherited unchanged.
 */
package com.selnotix.kmss.sys.iassister.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseCoreInnerDaoImp;
import com.selnotix.kmss.sys.iassister.dao.ISysIassisterTgroupDao;

public class SysIassisterTgroupDaoImp extends BaseCoreInnerDaoImp
		implements
			ISysIassisterTgroupDao {

}
