/*
 * Hibernate DAO for ISysFtsearchChineseLegendDao; every method comes from BaseDaoImp unchanged.
 */
package com.selnotix.kmss.sys.ftsearch.expand.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.sys.ftsearch.expand.dao.ISysFtsearchChineseLegendDao;

public class SysFtsearchChineseLegendDaoImp extends BaseDaoImp implements
		ISysFtsearchChineseLegendDao {

}
