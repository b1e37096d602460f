/*
 * Hibernate DAO whose updateMark writes one relation record through the current session and
 * flushes at once, so the change reaches the database before the call returns.
 */
package com.selnotix.kmss.sys.follow.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.sys.follow.dao.ISysFollowPersonDocRelatedDao;
import com.selnotix.kmss.sys.follow.model.SysFollowPersonDocRelated;

import org.hibernate.FlushMode;
import org.hibernate.Session;

public class SysFollowPersonDocRelatedDaoImp extends BaseDaoImp implements
		ISysFollowPersonDocRelatedDao {

	@Override
	public void updateMark(SysFollowPersonDocRelated relation) {
		Session session = this.getHibernateSession();
		// AUTO flush mode is set on the shared session and stays set after this call returns.
		session.setFlushMode(FlushMode.AUTO);
		session.update(relation);
		session.flush();
	}

}
