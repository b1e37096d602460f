/*
 * Reads multi-system configuration rows with HQL. It returns either the distinct system names, or,
 * for a given index database, its matching index-db values or its URLs.
 */
package com.selnotix.kmss.sys.ftsearch.expand.service.spring;

import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.sys.ftsearch.expand.service.ISysFtsearchMultisystemService;

import java.util.List;

import org.hibernate.Query;

/**
 * 多系统配置service实现
 */
public class SysFtsearchMultisystemServiceImp extends BaseServiceImp implements ISysFtsearchMultisystemService {

	@Override
	public List findSystemInfo() throws Exception {
		// Grouping by the single selected column returns each system name once.
		String hql = "select fdSystemName from SysFtsearchMultisystem group by fdSystemName";
		Query query = getBaseDao().getHibernateSession().createQuery(hql);
		return query.list();
	}

	@Override
	public List findSystemInfo(String systemIndexDb) throws Exception {
		// Positional parameter 0 binds systemIndexDb. The result repeats the argument once per
		// matching row, so its size counts the matching rows.
		String hql = "select fdSystemIndexdb from SysFtsearchMultisystem where fdSystemIndexdb=?";
		Query query = getBaseDao().getHibernateSession().createQuery(hql).setParameter(0, systemIndexDb);
		return query.list();
	}

	@Override
	public List findSystemUrlInfo(String systemIndexDb) throws Exception {
		String hql = "select fdUrl from SysFtsearchMultisystem where fdSystemIndexdb=?";
		Query query = getBaseDao().getHibernateSession().createQuery(hql).setParameter(0, systemIndexDb);
		return query.list();
	}

}
