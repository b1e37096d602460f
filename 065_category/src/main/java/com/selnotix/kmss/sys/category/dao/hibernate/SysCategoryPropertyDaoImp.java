/*
 * Property DAO inheriting the creation-stamping add from SysCategoryBaseDaoImp unchanged.
 */
package com.selnotix.kmss.sys.category.dao.hibernate;

import com.selnotix.kmss.sys.category.dao.ISysCategoryPropertyDao;

public class SysCategoryPropertyDaoImp extends SysCategoryBaseDaoImp
		implements ISysCategoryPropertyDao {

}
