/*
 * Implements cache clearing as a single HQL bulk delete run on the current Hibernate session, with
 * no entities loaded first.
 */
package com.selnotix.kmss.sys.authentication.identity.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.sys.authentication.identity.dao.ISysIdentityValidationCacheDao;

import java.util.Date;

import org.hibernate.query.Query;

public class SysIdentityValidationCacheDaoImp extends BaseDaoImp
		implements ISysIdentityValidationCacheDao {

	@Override
	public void clear() throws Exception {
		// One statement removes every row flagged unavailable and every row whose expiry time has
		// already passed, whichever applies.
		Query query = super.getSession()
				.createQuery("delete from com.selnotix.kmss.sys.authentication.identity.model.SysIdentityValidationCache"
						+ " where fdIsAvailable = :fdIsAvailable or fdExpireTime<:date");
		query.setBoolean("fdIsAvailable", Boolean.FALSE);
		// The comparison is strict, so a row whose expiry equals the current moment is kept until
		// a later call.
		query.setParameter("date", new Date());
		query.executeUpdate();
	}
}
