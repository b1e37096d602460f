/*
 * Inherits all persistence behavior from BaseCoreInnerDaoImp unchanged and exposes it through
 * ISysPropertyDbTableDao.
 */
package com.selnotix.kmss.sys.property.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseCoreInnerDaoImp;
import com.selnotix.kmss.sys.property.dao.ISysPropertyDbTableDao;

public class SysPropertyDbTableDaoImp extends BaseCoreInnerDaoImp
		implements ISysPropertyDbTableDao {

}
