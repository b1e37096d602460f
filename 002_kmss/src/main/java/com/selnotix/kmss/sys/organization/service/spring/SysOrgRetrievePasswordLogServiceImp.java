/*
 * Reads password retrieval logs. findRetrievePasswordLogs returns a person's entries created at or
 * after the given time, newest first. The bound is inclusive, so an entry stamped exactly at since
 * is kept.
 */
package com.selnotix.kmss.sys.organization.service.spring;

import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.sys.organization.model.SysOrgRetrievePasswordLog;
import com.selnotix.kmss.sys.organization.service.ISysOrgRetrievePasswordLogService;

import java.util.Date;
import java.util.List;

public class SysOrgRetrievePasswordLogServiceImp extends BaseServiceImp
		implements ISysOrgRetrievePasswordLogService {

	@Override
	@SuppressWarnings("unchecked")
	public List<SysOrgRetrievePasswordLog> findRetrievePasswordLogs(
			String personId, Date since) throws Exception {
		return getBaseDao().getHibernateSession()
				.createQuery("from SysOrgRetrievePasswordLog l where l.fdPerson.fdId=:personId"
						+ " and l.fdCreateTime>=:since order by l.fdCreateTime desc")
				.setParameter("personId", personId).setParameter("since", since)
				.list();
	}
}
