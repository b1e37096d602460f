/*
 * Data access contract for saved searches that also exposes building a Hibernate query from an
 * HQLInfo.
 */
package com.selnotix.kmss.sys.search.dao;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.dao.IBaseDao;

import org.hibernate.query.Query;

public interface ISysSearchMainDao extends IBaseDao {

	public Query createHbmQuery(HQLInfo hqlInfo) throws Exception;

}
