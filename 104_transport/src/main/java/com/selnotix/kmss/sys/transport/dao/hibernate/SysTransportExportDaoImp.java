/*
 * Hibernate implementation that builds the HQL text "from" followed by the given model name and
 * returns every matching entity through the Hibernate template. The name must therefore be a
 * mapped entity name.
 */
package com.selnotix.kmss.sys.transport.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.sys.transport.dao.ISysTransportExportDao;

import java.util.List;

public class SysTransportExportDaoImp extends BaseDaoImp implements ISysTransportExportDao{

	@Override
	public List getAllByModelName(String fdModelName) throws Exception {
		StringBuilder hql = new StringBuilder("from ");
		hql.append(fdModelName);
		return this.getHibernateTemplate().find(hql.toString());
	}

}
