/*
 * Adds one bulk HQL update that sets the disabled flag of many hotwords at once.
 */
package com.selnotix.kmss.sys.ftsearch.expand.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.sys.ftsearch.expand.dao.ISysFtsearchHotwordDao;

import org.hibernate.Query;

public class SysFtsearchHotwordDaoImp extends BaseDaoImp implements
		ISysFtsearchHotwordDao {

	/**
	 * Runs as a single bulk update, so hotword entities already loaded in the session keep their
	 * old fdDisabled value.
	 */
	@Override
	public void updateDisabled(String[] ids, String disabled) {
		String updateSql = "UPDATE SysFtsearchHotword hotword"
				+ " SET hotword.fdDisabled = :disabled"
				+ " WHERE hotword.fdId IN (:fdId)";
		Query query = this.getHibernateSession().createQuery(
				updateSql);
		query.setParameterList("fdId", ids);
		query.setParameter("disabled", disabled);
		query.executeUpdate();
	}

}
