/*
 * Runs HQL bulk updates on OauthBindData rows that match an owner id and app key, and each update
 * returns the number of rows changed.
 */
package com.selnotix.kmss.third.oauth.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.third.oauth.dao.IOauthBindDataDao;

import org.hibernate.Query;

public class OauthBindDataDaoImp extends BaseDaoImp implements
		IOauthBindDataDao {

	@Override
	public int setTokenInavaliable(String personId, String fdAppKey) {
		// Matches every row for this owner and app key, so duplicates are all marked; token and
		// account stay unchanged.
		String hql = "update OauthBindData data set data.fdTokenAvailable=? where data.fdOwner.fdId = ? and data.fdAppKey = ?";
		Query query = getSession().createQuery(hql);
		// Positional parameters are zero-based and must follow the order of the ? marks in the
		// HQL.
		query.setBoolean(0, false);
		query.setString(1, personId);
		query.setString(2, fdAppKey);
		return query.executeUpdate();
	}
	
	@Override
	public int updateToken(String personId, String fdAppKey, String appAccount, String tokenStr) {
		// Re-binding: besides storing the new account and token, it sets the token available again
		// and clears the unbind flag.
		String hql = "update OauthBindData data set data.fdTokenAvailable=?, data.fdAppAccount=?, data.fdToken=?, data.fdIsDisbind=? where data.fdOwner.fdId = ? and data.fdAppKey = ?";
		Query query = getSession().createQuery(hql);
		query.setBoolean(0, true);
		query.setString(1, appAccount);
		query.setString(2, tokenStr);
		query.setBoolean(3, false);
		query.setString(4, personId);
		query.setString(5, fdAppKey);
		return query.executeUpdate();
	}

	@Override
	public int setDisBind(String personId, String fdAppKey) {
		String hql = "update OauthBindData data set data.fdIsDisbind=? where data.fdOwner.fdId = ? and data.fdAppKey = ?";
		Query query = getSession().createQuery(hql);
		query.setBoolean(0, true);
		query.setString(1, personId);
		query.setString(2, fdAppKey);
		return query.executeUpdate();
	}

}
