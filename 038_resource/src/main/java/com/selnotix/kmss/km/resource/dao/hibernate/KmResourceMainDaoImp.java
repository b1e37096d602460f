/*
 * Runs caller-supplied HQL through the Hibernate session and returns the result list.
 */
package com.selnotix.kmss.km.resource.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseCreateInfoDaoImp;
import com.selnotix.kmss.common.test.TimeCounter;
import com.selnotix.kmss.km.resource.dao.IKmResourceMainDao;

import java.util.List;

import org.hibernate.Query;

/**
 * 资源申请主文档 数据访问接口实现
 * 
 */
public class KmResourceMainDaoImp extends BaseCreateInfoDaoImp implements IKmResourceMainDao {
	
	/**
	 * The two timing entries bracket only query creation; the rows are fetched by query.list()
	 * after the second log call.
	 */
	public List findList(String hql) {
		TimeCounter.logCurrentTime("Dao-findList",true,getClass());
		Query query=getHibernateSession().createQuery(hql);
		TimeCounter.logCurrentTime("Dao-findList",false,getClass());
		return query.list();
	}
	
}
