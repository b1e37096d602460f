/*
 * Hibernate implementation of the document key queries over the SysLuceneDocKey entity. Lookups
 * pass an HQL where clause to the inherited findList. Deletes and paging build their own Query on
 * the current session.
 */
package com.selnotix.kmss.sys.ftsearch.db.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.sys.ftsearch.db.dao.ISysLuceneDocKeyDao;

import java.util.List;

import org.hibernate.Query;

public class SysLuceneDocKeyDaoImp extends BaseDaoImp implements
		ISysLuceneDocKeyDao {

	@Override
	public List findDocKeys() throws Exception {
		return findList(null, null);
	}

	@Override
	public List findDocKeys(String fdNodeName) throws Exception {
		// escape quotes so the value stays inside the HQL string literal
		String nodeName = fdNodeName == null ? null : fdNodeName.replace("'", "''");
		StringBuilder whereBlock = new StringBuilder();
		// Input node1 gives fdNodeName='node1'; a name like o'k becomes o''k inside the literal.
		whereBlock.append("fdNodeName='").append(nodeName).append("'");
		return findList(whereBlock.toString(), null);
	}

	@Override
	public void deleteDocKeys(String fdNodeName) throws Exception {
		Query query = getSession().createQuery("delete SysLuceneDocKey where fdNodeName=:fdNodeName");
		query.setString("fdNodeName", fdNodeName);
		query.executeUpdate();
	}

	@Override
	public void deleteByIds(String[] ids) throws Exception {
		StringBuilder hql = new StringBuilder(
				"delete SysLuceneDocKey where fdId in (:fdIds)");
		// A null or empty array skips the query, so no delete runs and no empty IN list is bound.
		if(ids!=null && ids.length>0){
			Query query = getSession().createQuery(hql.toString());
			query.setParameterList("fdIds", ids);
			query.executeUpdate();
		}
	}

	@Override
	public List findDocKeysPage(int start, int maxBlock) {
		// Ordering by fdId keeps pages stable between calls; start is a zero-based offset, so
		// start 100 with maxBlock 50 returns rows 101 to 150.
		String hql = "from SysLuceneDocKey order by fdId";
		Query query = getSession().createQuery(hql);
		query.setFirstResult(start);
		query.setMaxResults(maxBlock);
		return query.list();
	}

}
