/*
 * Stores wiki main documents through the knowledge base document DAO and may empty the wiki
 * portlet cache before each add, update and delete. It also adds HQL lookups: the highest version
 * matching a condition, root and child categories, recommendations, category links, and entries
 * that share a subject.
 */
package com.selnotix.kmss.kms.wiki.dao.hibernate;

import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.kms.knowledge.dao.hibernate.KmsKnowledgeBaseDocDaoImp;
import com.selnotix.kmss.kms.wiki.dao.IKmsWikiMainDao;
import com.selnotix.kmss.kms.wiki.model.KmsWikiMain;
import com.selnotix.kmss.kms.wiki.service.spring.KmsWikiPortletService;
import com.selnotix.kmss.sys.cache.KmssCache;

import java.util.List;

import org.hibernate.Query;

/**
 * 知识 数据访问接口实现
 */
public class KmsWikiMainDaoImp extends KmsKnowledgeBaseDocDaoImp implements
        IKmsWikiMainDao {

    @Override
    public String add(IBaseModel modelObj) throws Exception {
        // The cache is cleared before the superclass write, so it is already emptied even if the
        // write then throws.
        clearCache(modelObj);
        super.add(modelObj);
        return modelObj.getFdId();
    }

    @Override
    public void update(IBaseModel modelObj) throws Exception {
        clearCache(modelObj);
        super.update(modelObj);
    }

    @Override
    public void delete(IBaseModel modelObj) throws Exception {
        clearCache(modelObj);
        super.delete(modelObj);
    }

    private void clearCache(IBaseModel modelObj) {
        // 更新缓存
        KmsWikiMain wikiMain = (KmsWikiMain) modelObj;
        // Only a docStatus whose first character is '3' or higher empties the whole
        // KmsWikiPortletService cache. For example, "30" clears it and "20" does not. The status
        // must be non-empty, because charAt(0) is read.
        if (wikiMain.getDocStatus().charAt(0) >= '3') {
            KmssCache cache = new KmssCache(KmsWikiPortletService.class);
            cache.remove(cache.getCacheKeys());
        }
    }

    @Override
    public KmsWikiMain getKmsWikiMain(String whereBlock) throws Exception {
        // whereBlock goes into the query as raw HQL and must use the alias kmsWikiMain. Sorting by
        // fdVersion descending and keeping one row gives the highest version, or null when nothing
        // matches.
        String hql = "from " + KmsWikiMain.class.getName() + " kmsWikiMain"
                + " where "
                + whereBlock
                + " order by kmsWikiMain.fdVersion desc";
        Query query = getSession().createQuery(hql);
        query.setFirstResult(0);
        query.setMaxResults(1);
        List result = query.list();
        if (result.isEmpty()) {
            return null;
        }
        return (KmsWikiMain) result.get(0);
    }

	@Override
	public List findTopCategory() {
		//初始化参数
		String hql="";
		//查询列表
		hql = "select cy.fdId,cy.fdName from KmsWikiCategory cy where cy.hbmParent.fdId is null and cy.fdType = 1";
		// Rows are Object[] {fdId, fdName} for categories with no parent and fdType 1.
		Query query = getHibernateSession().createQuery(hql);
		List list  = query.list();
		return list;
	}
	@Override
	public List findChildCategory(String parentId) {
		//初始化参数
		String hql="";
		//查询列表
		hql = "select cy.fdId,cy.fdName from KmsWikiCategory cy where cy.hbmParent.fdId = :parentId and cy.fdType = 1";
		Query query = getHibernateSession().createQuery(hql);
		query.setParameter("parentId", parentId);
		List list  = query.list();
		return list;
	}

	@Override
	public List findRecommendList(String fdMainId) {
		//初始化参数
		String hql="";
		//查询列表
		hql = "select cy.docCreator.fdName,cy.fdReason,cy.docCreateTime from KmsWikiRecommend cy where cy.fdMainId= :fdMainId";
		// Each row is Object[] {creator name, reason, creation time}.
		Query query = getHibernateSession().createQuery(hql);
		query.setParameter("fdMainId", fdMainId);
		List list  = query.list();
		return list;
	}

	public List findCategoryList(String fdMainId) {
		//初始化参数
		String hql="";
		//查询列表
		hql = "select cy.fdMainId,cy.fdCataId from KmsWikiMainCata cy where cy.fdMainId= :fdMainId";
		Query query = getHibernateSession().createQuery(hql);
		query.setParameter("fdMainId", fdMainId);
		List list  = query.list();
		return list;
	}
	@Override
	public List findBookpediaList(String docSubject) {
		//初始化参数
		String hql="";
		//查询列表
		hql = "select cy.fdId,cy.fdLastEdition from KmsWikiMain cy where cy.docSubject= :docSubject order by cy.docCreateTime desc ";
		// Newest created first; each row is Object[] {fdId, fdLastEdition}.
		Query query = getHibernateSession().createQuery(hql);
		query.setParameter("docSubject", docSubject);
		List list  = query.list();
		return list;
	}

	@Override
	public void updateDocdelete(IBaseModel modelObj) throws Exception {
		// Goes through the overridden update, so the portlet cache rule applies here as well.
		update(modelObj);
		
	}

}
