/*
 * Inherits the creation-stamping add from SysCategoryBaseDaoImp unchanged.
 */
package com.selnotix.kmss.sys.category.dao.hibernate;

import com.selnotix.kmss.sys.category.dao.ISysCategoryMainDao;

public class SysCategoryMainDaoImp extends SysCategoryBaseDaoImp
		implements ISysCategoryMainDao {
}
