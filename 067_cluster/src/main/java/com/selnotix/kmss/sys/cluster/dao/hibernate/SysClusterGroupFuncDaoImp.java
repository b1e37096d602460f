/*
 * Deletes every SysClusterGroupFunc row whose fdGroupKey equals the given key with one HQL bulk
 * delete; the key is bound as positional parameter 0, and the affected-row count is not used.
 */
package com.selnotix.kmss.sys.cluster.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.sys.cluster.dao.ISysClusterGroupFuncDao;
import com.selnotix.kmss.sys.cluster.model.SysClusterGroupFunc;

import org.hibernate.Query;

public class SysClusterGroupFuncDaoImp extends BaseDaoImp implements ISysClusterGroupFuncDao {

	@Override
	public void deleteByGroupKey(String groupKey) throws Exception {
		String hql = new StringBuilder("delete ").append(SysClusterGroupFunc.class.getName()).append(" where fdGroupKey=?").toString();
		Query query = getHibernateSession().createQuery(hql);
		query.setString(0, groupKey);
		query.executeUpdate();
	}
}
