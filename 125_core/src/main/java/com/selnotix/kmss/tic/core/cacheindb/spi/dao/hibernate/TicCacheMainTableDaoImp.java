/*
 * Hibernate-backed store for TicCacheMainTable rows: it clears the table with native SQL and looks
 * rows up through the base DAO's HQL helpers.
 */
package com.selnotix.kmss.tic.core.cacheindb.spi.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.tic.core.cacheindb.spi.dao.ITicCacheMainTableDao;
import com.selnotix.kmss.tic.core.cacheindb.spi.model.TicCacheMainTable;

import java.util.List;

public class TicCacheMainTableDaoImp extends BaseDaoImp implements ITicCacheMainTableDao {

	@Override
	public void clearData() throws Exception {
	    // A single native SQL statement deletes every row without loading any entities.
	    getSession().createSQLQuery("delete from tic_cache_main_table ").executeUpdate();
	}

	@Override
	public TicCacheMainTable findByUuId(String fdConditionsUuid) throws Exception {
		HQLInfo hqlInfo = new HQLInfo();
		String hql = " ticCacheMainTable.fdConditionsUuid=:fdConditionsUuid";
		hqlInfo.setWhereBlock(hql);
		hqlInfo.setParameter("fdConditionsUuid", fdConditionsUuid);
		// When several rows share the UUID, only the first one returned is used; no match gives
		// null.
		List<TicCacheMainTable> lists = findList(hqlInfo);
		if (lists != null && !lists.isEmpty()) {
			return lists.get(0);
		} else {
			return null;
		}
	}
}
