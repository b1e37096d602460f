/*
 * Serves as the base for log analyzers. It lazily resolves one DAO, preferring the logAuthBaseDao
 * bean and falling back to KmssBaseDao, then caches it. Subclasses run native SQL on that DAO's
 * Hibernate session through createSQLQuery.
 */
package com.selnotix.kmss.kms.evaluate.task;

import com.selnotix.kmss.common.dao.IBaseDao;
import com.selnotix.kmss.util.SpringBeanUtil;

import org.hibernate.SQLQuery;

public abstract class AbstractKmsLogAnalyzer implements IKmsLogAnalyzer {
	private IBaseDao baseDao;

	public IBaseDao getBaseDao() {
		if (baseDao == null) {
			baseDao = (IBaseDao) SpringBeanUtil
					.getBean("logAuthBaseDao");
			if (baseDao == null) {
				baseDao = (IBaseDao) SpringBeanUtil.getBean("KmssBaseDao");
			}
		}
		return baseDao;
	}

	protected SQLQuery createSQLQuery(String sql) {
		return getBaseDao().getHibernateSession().createSQLQuery(sql);
	}
}
