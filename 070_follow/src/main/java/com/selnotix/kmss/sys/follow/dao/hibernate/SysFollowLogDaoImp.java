/*
 * Hibernate DAO that takes all its behaviour from BaseDaoImp and declares nothing of its own.
 */
package com.selnotix.kmss.sys.follow.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.sys.follow.dao.ISysFollowLogDao;

public class SysFollowLogDaoImp extends BaseDaoImp implements ISysFollowLogDao {
}
