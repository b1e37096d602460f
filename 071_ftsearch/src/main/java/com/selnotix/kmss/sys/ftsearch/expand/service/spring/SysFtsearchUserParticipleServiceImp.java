/*
 * Looks up user-defined segmentation entries whose fdParticiple equals the given text by running a
 * positional-parameter HQL query directly on the base DAO's Hibernate session, and returns all
 * matching rows without paging.
 */
package com.selnotix.kmss.sys.ftsearch.expand.service.spring;

import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.sys.ftsearch.expand.service.ISysFtsearchUserParticipleService;

import java.util.List;

import org.hibernate.Query;

public class SysFtsearchUserParticipleServiceImp extends BaseServiceImp implements ISysFtsearchUserParticipleService {

	@Override
	public List findByParticiple(String participle) throws Exception {
		String hql="from SysFtsearchUserParticiple where fdParticiple=?";
		Query query = this.getBaseDao().getHibernateSession().createQuery(hql)
				.setParameter(0, participle);
		return query.list();
	}

}
