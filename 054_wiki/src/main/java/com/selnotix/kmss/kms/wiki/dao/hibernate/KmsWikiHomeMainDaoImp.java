/*
 * Lists the direct child categories of a parent wiki category that have fdType 1, returning their
 * id and name.
 */
package com.selnotix.kmss.kms.wiki.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.kms.wiki.dao.IKmsWikiHomeMainDao;

import java.util.List;

import org.hibernate.Query;

public class KmsWikiHomeMainDaoImp extends BaseDaoImp implements IKmsWikiHomeMainDao {
	/**
	 * 获取下级分类
	 */
	@Override
	public List findChildCategory(String parentId) {
		//初始化参数
		String hql="";
		//查询列表
		hql = "select cy.fdId,cy.fdName from KmsWikiCategory cy where cy.hbmParent.fdId = :parentId and cy.fdType = 1";
		// Each element of the returned list is an Object[] of {fdId, fdName}, since the HQL
		// selects two columns.
		Query query = getHibernateSession().createQuery(hql);
		query.setParameter("parentId", parentId);
		List list  = query.list();
		return list;
	}

}
