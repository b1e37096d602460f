/*
 * Hibernate queries for the flow records of a numbering main record, matched by that record's id.
 * The single lookup can narrow the match by a limit value and can take a row lock, and it returns
 * the lowest-fdId match or null. The list lookup returns only the flows that have a limit value.
 */
package com.selnotix.kmss.sys.number.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.number.dao.ISysNumberMainFlowDao;
import com.selnotix.kmss.sys.number.model.SysNumberMainFlow;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.hibernate.query.Query;

public class SysNumberMainFlowDaoImp extends BaseDaoImp implements ISysNumberMainFlowDao {
	
	@Override
	public IBaseModel getSysNumberMainFlow(String pFdModelId, String limitValue,boolean isLock) {
		String whereBlock = " select flow from SysNumberMainFlow flow where flow.fdNumberMain.fdId=:mainId";
		if(StringUtil.isNotNull(limitValue)){
			whereBlock+=" and fdLimitsValue=:limitValue";
		}
		String orderByBlock = " order by fdId asc";
		String hql = whereBlock + orderByBlock;
		Query query = getHibernateSession().createQuery(hql);
		query.setParameter("mainId", pFdModelId);
		if(StringUtil.isNotNull(limitValue)){
			query.setParameter("limitValue", limitValue);
		}
		if(isLock){
			try {
				// A failure to set the lock is only printed, and the query then runs anyway.
				this.setLock("sys_number_main_flow","flow", query);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		List<SysNumberMainFlow> listObjects = query.list();
		SysNumberMainFlow flow = null;
		if(listObjects != null && listObjects.size()>=1){
			flow = listObjects.get(0);
			if(flow!=null && flow.getFdNumberMain()!=null){
				// touch the association so it is loaded while the session is open
				flow.getFdNumberMain().getFdName();
			}
		}
		return flow;
	}
	
	@Override
	public IBaseModel getSysNumberMainFlow(String pFdModelId, String limitValue) {
		return this.getSysNumberMainFlow(pFdModelId, limitValue,false);
	}
	
	
	@Override
	public List getSysNumberMainFlows(String pFdModelId) {
		String whereBlock = " select flow from SysNumberMainFlow flow where flow.fdNumberMain.fdId=:mainId"
				+" and  flow.fdLimitsValue is not null";
		String orderByBlock = " order by fdId asc";
		String hql = whereBlock + orderByBlock;
		Query query = getHibernateSession().createQuery(hql);
		query.setParameter("mainId", pFdModelId);
		List<SysNumberMainFlow> listObjects = new ArrayList<SysNumberMainFlow>();
		listObjects = query.list();
		return listObjects;
	}
}
