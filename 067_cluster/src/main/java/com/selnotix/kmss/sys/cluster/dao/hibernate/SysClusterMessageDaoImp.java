/*
 * Deletes SysClusterMessage rows in bulk through HQL, either every row of one server key or every
 * row created before a cutoff; both methods bind their values as parameters and ignore the row
 * count.
 */
package com.selnotix.kmss.sys.cluster.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.sys.cluster.dao.ISysClusterMessageDao;

import java.util.Date;

public class SysClusterMessageDaoImp extends BaseDaoImp implements ISysClusterMessageDao {

	@Override
	public void deleteByServerKey(String serverKey) throws Exception {
		getSession().createQuery("delete SysClusterMessage where fdServerKey=:serverKey")
				.setString("serverKey", serverKey).executeUpdate();
	}

	@Override
	public void deleteByCreateTime(Date date) throws Exception {
		getSession().createQuery("delete SysClusterMessage where docCreateTime<:date").setDate("date", date)
				.executeUpdate();
	}

}
