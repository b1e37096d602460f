/*
 * Model-group DAO implementation; BaseDaoImp provides all of its methods.
 */
package com.selnotix.kmss.sys.ftsearch.expand.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.sys.ftsearch.expand.dao.ISysFtsearchModelgroupDao;

public class SysFtsearchModelgroupDaoImp extends BaseDaoImp implements
		ISysFtsearchModelgroupDao {

}
