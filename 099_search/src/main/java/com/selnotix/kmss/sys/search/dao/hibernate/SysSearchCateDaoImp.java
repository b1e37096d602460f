/*
 * Hibernate category DAO that inherits all of its behaviour unchanged from the base
 * implementation.
 */
package com.selnotix.kmss.sys.search.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.sys.search.dao.ISysSearchCateDao;

public class SysSearchCateDaoImp extends BaseDaoImp implements
		ISysSearchCateDao {

}
