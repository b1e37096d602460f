/*
 * Facet DAO with no custom code; BaseDaoImp supplies every operation.
 */
package com.selnotix.kmss.sys.ftsearch.expand.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.sys.ftsearch.expand.dao.ISysFtsearchFacetDao;

public class SysFtsearchFacetDaoImp extends BaseDaoImp implements
		ISysFtsearchFacetDao {

}
