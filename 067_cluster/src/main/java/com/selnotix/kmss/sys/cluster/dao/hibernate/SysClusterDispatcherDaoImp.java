/*
 * Binds ISysClusterDispatcherDao to BaseDaoImp, inheriting all behavior and adding no code of its
 * own.
 */
package com.selnotix.kmss.sys.cluster.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.sys.cluster.dao.ISysClusterDispatcherDao;

public class SysClusterDispatcherDaoImp extends BaseDaoImp implements ISysClusterDispatcherDao {

}
