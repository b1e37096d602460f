/*
 * Looks up tag usage log entries: one entry by module, record and tag name, and ranked tag-name
 * lists either for a module and query value or for one creator. Both ranking queries join log rows
 * to tags by name, keep only logs with status 30, tags without a main tag and tags whose status is
 * Constant.SYS_TAG_STATUS_INTEGER_TRUE, sum fdAccount per name and sort by that sum in descending
 * order.
 */
package com.selnotix.kmss.sys.tag.service.spring;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.sys.tag.constant.Constant;
import com.selnotix.kmss.sys.tag.model.SysTagApplicationLog;
import com.selnotix.kmss.sys.tag.service.ISysTagApplicationLogService;

import java.util.ArrayList;
import java.util.List;

import org.hibernate.Query;
import org.hibernate.Session;

/**
 * 直接引用日志
 *
 */
public class SysTagApplicationLogServiceImp extends BaseServiceImp implements ISysTagApplicationLogService{

	/**
	 * Parameters are bound by name into the where block handed to the base findList.
	 */
	@Override
	public SysTagApplicationLog findApplicationLog(String modelName,
			String modelId, String tagName) throws Exception {
		SysTagApplicationLog sysTagApplicationLog  = null;
		HQLInfo hql = new HQLInfo();
		String whereBlock = "sysTagApplicationLog.fdModelName =:modelName and " +
				"sysTagApplicationLog.fdModelId =:modelId " +
				"and sysTagApplicationLog.fdTagName =:tagName " ;
		hql.setWhereBlock(whereBlock);
		hql.setParameter("modelName", modelName);
		hql.setParameter("modelId", modelId);
		hql.setParameter("tagName", tagName);
		List<SysTagApplicationLog> applicationLogList = findList(hql);
		// When several rows match, the first one returned is used; with none the method returns
		// null.
		if(applicationLogList.size() > 0){
			sysTagApplicationLog = applicationLogList.get(0);
		}
		return sysTagApplicationLog;
	}

	/**
	 * 查询热门标签
	 * modelName:类模块
	 * queryValue:查询内容
	 */
	@Override
	public List<String> findApplicationLogHot(String modelName, String queryValue)
			throws Exception {
		
		List<String>  rtnList = new ArrayList<String>();
		
		// Only the module name and query value are bound as parameters; the status values are
		// written into the query text.
		String hql =  "select "
					  + "sysTagApplicationLog.fdTagName "
					  + ",sum(sysTagApplicationLog.fdAccount) as account "
					  + "from SysTagApplicationLog sysTagApplicationLog, "
					  + "SysTagTags sysTagTags "
					  + "where sysTagTags.fdName = sysTagApplicationLog.fdTagName "
					  + "and sysTagApplicationLog.fdModelName = :fdModelName "
					  + "and sysTagApplicationLog.fdValue = :queryValue "
					  + "and sysTagApplicationLog.docStatus = 30 "
					  + "and sysTagTags.fdMainTagId is null "
					  + "and sysTagTags.fdStatus = "+Constant.SYS_TAG_STATUS_INTEGER_TRUE+" "
					  + "group by sysTagApplicationLog.fdTagName "
					  + "order by  sum(sysTagApplicationLog.fdAccount) desc";
		
		Session session = getBaseDao().getHibernateSession();
		Query query = session.createQuery(hql);
		query.setParameter("fdModelName", modelName);
		query.setParameter("queryValue", queryValue);
		// Each row is an Object[] of tag name and summed count; only the name is kept, so the list
		// holds names in ranking order, e.g. rows (a, 7) and (b, 3) give [a, b].
		List valueList = query.list();
		for(int i = 0; i < valueList.size(); i++){
			Object[] objs = (Object[]) valueList.get(i);
			if(objs.length > 0){
				rtnList.add((String)objs[0]);
			}
		}
		return rtnList;
	}

	//查询最近使用的标签
	@Override
	public List<String> findApplicationLogUsed(String userId) {
		List<String>  rtnList = new ArrayList<String>();
		
		// Same ranking as the hot query, but filtered by the creator's user ID instead of module
		// and query value, with no limit on size.
		String hql =  "select "
					  + "sysTagApplicationLog.fdTagName "
					  + ",sum(sysTagApplicationLog.fdAccount) as account "
					  + "from  SysTagApplicationLog sysTagApplicationLog, "
					  + "SysTagTags sysTagTags "
					  + "where sysTagTags.fdName = sysTagApplicationLog.fdTagName "
					  + "and "
					  + " sysTagApplicationLog.docCreator.fdId = :userId "
					  + "and sysTagApplicationLog.docStatus = "+"30"+" "
					  + "and sysTagTags.fdMainTagId is null "
					  + "and sysTagTags.fdStatus =  "+Constant.SYS_TAG_STATUS_INTEGER_TRUE+" "
					  + "group by sysTagApplicationLog.fdTagName "
					  + "order by  sum(sysTagApplicationLog.fdAccount) desc";
		
		Session session = getBaseDao().getHibernateSession();
		Query query = session.createQuery(hql);
		query.setParameter("userId", userId);
		List valueList = query.list();
		for(int i = 0; i < valueList.size(); i++){
			Object[] objs = (Object[]) valueList.get(i);
			if(objs.length > 0){
				rtnList.add((String)objs[0]);
			}
		}
		return rtnList;
	}

}
