/*
 * Hibernate-backed store for TicCacheParameter rows: native SQL empties the table, and HQL through
 * the base DAO finds a row by UUID.
 */
package com.selnotix.kmss.tic.core.cacheindb.spi.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.tic.core.cacheindb.spi.dao.ITicCacheParameterDao;
import com.selnotix.kmss.tic.core.cacheindb.spi.model.TicCacheParameter;

import java.util.List;

public class TicCacheParameterDaoImp extends BaseDaoImp
		implements ITicCacheParameterDao {

	@Override
	public void clearData() throws Exception {
	    // One native SQL statement removes all rows at once, and no entities are loaded.
	    getSession().createSQLQuery("delete from tic_cache_parameter ").executeUpdate();
	}

	@Override
	public TicCacheParameter findByUuId(String fdConditionsUuid)
			throws Exception {
		HQLInfo hqlInfo = new HQLInfo();
		String hql = " ticCacheParameter.fdConditionsUuid=:fdConditionsUuid";
		hqlInfo.setWhereBlock(hql);
		hqlInfo.setParameter("fdConditionsUuid", fdConditionsUuid);
		// If more than one row matches, only the first is used; an empty or null list yields null.
		List<TicCacheParameter> lists = findList(hqlInfo);
		if (lists != null && !lists.isEmpty()) {
			return lists.get(0);
		} else {
			return null;
		}
	}

}
