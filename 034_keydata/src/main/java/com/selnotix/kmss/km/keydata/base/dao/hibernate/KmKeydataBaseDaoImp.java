/*
 * Hibernate DAO that changes the availability flag of keydata base records with bulk HQL updates
 * instead of loading each entity. One method clears the flag for records of one app key matched by
 * model id; the other sets the flag to a given value for records matched by primary id.
 */
package com.selnotix.kmss.km.keydata.base.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.km.keydata.base.dao.IKmKeydataBaseDao;

import java.util.List;

import org.hibernate.Query;

public class KmKeydataBaseDaoImp extends BaseDaoImp implements IKmKeydataBaseDao{

	@Override
	public int setUnavailable(String fdKey, List<String> ids) throws Exception {
		// A null or empty list returns 0 without running a query, so no empty IN list is ever
		// bound.
		if(ids==null||ids.size()==0){
			return 0;
		}
		
		String hql = "update KmKeydataBase keydata set keydata.fdIsAvailable=0 where keydata.fdAppKey = :fdKey" +
				" and keydata.modelId in(:ids)";
		Query query = getHibernateSession().createQuery(hql);
		query.setParameter("fdKey", fdKey);
		query.setParameterList("ids", ids);
		// Returns the number of rows the bulk update changed; entities already loaded in the
		// session keep their old flag.
		return query.executeUpdate();
	}

	@Override
	public void updateAvailable(boolean fdIsAvailable, String[] ids) {
		// Matches by primary id, not by app key and model id, and the row count is discarded.
		Query query = getSession()
				.createQuery(
						"update com.selnotix.kmss.km.keydata.base.model.KmKeydataBase kmKeydataBase set kmKeydataBase.fdIsAvailable = :fdIsAvailable where kmKeydataBase.fdId in (:ids)");
		query.setParameter("fdIsAvailable", fdIsAvailable);
		query.setParameterList("ids", ids);
		query.executeUpdate();
	}

}
