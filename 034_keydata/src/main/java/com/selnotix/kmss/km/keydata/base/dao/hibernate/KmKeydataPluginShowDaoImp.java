/*
 * DAO that switches the show flag of many plugin display records in one HQL bulk update keyed by
 * record id.
 */
package com.selnotix.kmss.km.keydata.base.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.km.keydata.base.dao.IKmKeydataPluginShowDao;

import org.hibernate.Query;

public class KmKeydataPluginShowDaoImp extends BaseDaoImp implements IKmKeydataPluginShowDao{

	@Override
	public void updateIsShow(boolean fdIsShow, String[] ids) throws Exception {
		Query query = getSession()
				.createQuery(
						"update com.selnotix.kmss.km.keydata.base.model.KmKeydataPluginShow kmKeydataPluginShow set kmKeydataPluginShow.fdIsShow = :fdIsShow where kmKeydataPluginShow.fdId in (:ids)");
		query.setParameter("fdIsShow", fdIsShow);
		query.setParameterList("ids", ids);
		// The row count is discarded, and entities already loaded in the session keep their old
		// flag.
		query.executeUpdate();
	}

}
