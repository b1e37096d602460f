/*
 * Finds SysFtsearchAmbParticiple entities whose fdParticiple equals the given word. It runs an HQL
 * query on the base DAO's Hibernate session and returns the result list as is.
 */
package com.selnotix.kmss.sys.ftsearch.expand.service.spring;

import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.sys.ftsearch.expand.service.ISysFtsearchAmbParticipleService;

import java.util.List;

import org.hibernate.Query;

public class SysFtsearchAmbParticipleServiceImp extends BaseServiceImp
		implements ISysFtsearchAmbParticipleService {

	@Override
	public List findByAmbWord(String ambWord) throws Exception {
		StringBuffer sb = new StringBuffer();
		// The word is bound as positional parameter 0 instead of being concatenated into the HQL,
		// so quotes in it cannot change the query text.
		sb.append("from SysFtsearchAmbParticiple where fdParticiple=?");
		Query q = this.getBaseDao().getHibernateSession()
				.createQuery(sb.toString()).setParameter(0, ambWord);

		// Yields an empty list when no row matches.
		return q.list();
	}

}
