/*
 * Keeps a SysEmpty row in place so the database clock can be read through it; init seeds that row
 * under a lock on sys_empty when the table is empty.
 */
package com.selnotix.kmss.sys.config.service;

import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.sys.config.model.SysEmpty;

import java.sql.Timestamp;
import java.util.Date;
import java.util.List;

import org.hibernate.query.Query;

public class SysEmptyServiceImp extends BaseServiceImp implements
		ISysEmptyService {

	public Date getDbTime() throws Exception {
		// Selects CURRENT_TIMESTAMP once per SysEmpty row, so uniqueResult needs exactly one row:
		// none gives null and several make Hibernate throw.
		Timestamp time = (Timestamp) getBaseDao()
				.getHibernateSession()
				.createQuery("select CURRENT_TIMESTAMP() from SysEmpty")
				.uniqueResult();
		return time;
	}

	public void init() throws Exception {
		String hql = "from SysEmpty e";

		Query query = getBaseDao().getHibernateSession().createQuery(hql);
		try {
			getBaseDao().setLock("sys_empty", "e", query);
		} catch (Exception e) {
			e.printStackTrace();
		}
		List<?> list = query.list();
		if (list.size() == 0) {
			add(new SysEmpty());
		}
	}
}
