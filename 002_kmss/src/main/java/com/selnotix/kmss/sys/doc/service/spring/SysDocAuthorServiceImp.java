/*
 * Loads the author rows of one document from whichever author model class the caller names. Each
 * row is joined with SysOrgElement to pick up the organization's name. The query text splices the
 * model name into the FROM clause and binds the document id as the named parameter fdDocId.
 * addAuthorList then turns the raw Object[] rows into SysDocAuthor objects.
 */
package com.selnotix.kmss.sys.doc.service.spring;

import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.sys.doc.model.SysDocAuthor;
import com.selnotix.kmss.sys.doc.model.SysDocBaseInfo;
import com.selnotix.kmss.sys.doc.service.ISysDocAuthorService;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;

import java.util.ArrayList;
import java.util.List;

import org.hibernate.Session;
import org.hibernate.query.Query;

public class SysDocAuthorServiceImp extends BaseServiceImp implements
		ISysDocAuthorService {
	@Override
	public List<SysDocAuthor> findAuthorListById(String fdId,String modelName) {
		Session session = null;
		Query query = null;
		List<SysDocAuthor> authorList = null;
		String hql = new StringBuilder(
				"SELECT ka.fdId as fdId,ka.fdSysDocBaseInfo.fdId as fdDocId,"
						+ "ka.fdSysOrgElement.fdId as fdOrgId,se.fdName as fdName,ka.fdAuthorFag as fdAuthorFag FROM ")
						.append(modelName)
				.append(" ka,SysOrgElement se WHERE ka.fdSysOrgElement.fdId=se.fdId AND ka.fdSysDocBaseInfo.fdId= :fdDocId").toString();
		// A null id skips the query entirely, so the result is null rather than an empty list, and
		// callers must handle both.
		if(fdId!=null){
			session = getBaseDao().getHibernateSession();
			query = session.createQuery(hql);
			query.setParameter("fdDocId", fdId);
			List<?> queryList = query.list();			
			authorList = addAuthorList(queryList);		
		}
		return authorList;
	}

	private List<SysDocAuthor> addAuthorList(List<?> queryList) {
		List<SysDocAuthor> docAuthorList=new ArrayList<SysDocAuthor>();		
		// No matching rows give an empty list, never null.
		if (queryList.size() > 0) {
			for (Object object : queryList) {
				// These are new objects holding only the ids, name and flag taken from the row,
				// not entities loaded from the session.
				SysDocAuthor sysDocAuthor=new SysDocAuthor();//作者
				SysDocBaseInfo sysDocBaseInfo=new SysDocBaseInfo();//文档基本信息
				SysOrgElement sysOrgElement=new SysOrgElement();//组织
				// Column positions follow the SELECT list: 0 is the author id, 1 the document id,
				// 2 the organization id, 3 its name and 4 the author flag. Reordering the select
				// breaks these casts.
				Object[] obj=(Object[])object;
				sysDocBaseInfo.setFdId((String)obj[1]);//知识库文档id
				sysOrgElement.setFdId((String)obj[2]);//组织ID
				sysOrgElement.setFdName((String)obj[3]);//组织名字
				
				sysDocAuthor.setFdId((String)obj[0]);
				sysDocAuthor.setFdSysDocBaseInfo(sysDocBaseInfo);//具体文档
				sysDocAuthor.setFdSysOrgElement(sysOrgElement);//组织			
				sysDocAuthor.setFdAuthorFag((Integer)obj[4]);//作者标志
				
				docAuthorList.add(sysDocAuthor);
			}
			return docAuthorList;
		} else {
			return docAuthorList;
		}
	}
}
