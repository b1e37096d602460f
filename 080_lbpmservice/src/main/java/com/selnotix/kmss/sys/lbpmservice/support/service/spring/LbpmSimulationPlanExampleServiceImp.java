/*
 * Maintains the links between simulation plans and examples (LbpmSimulationPlanExample rows) and
 * resolves the examples linked to a plan. Both lookups read the unflagged links for a plan id,
 * collect their example ids, and load those example entities through the injected example service
 * in one call. They return null both when the plan has no links and when any step throws. The two
 * deletes remove link rows physically, using HQL on the base DAO's Hibernate session: one removes
 * chosen example ids from a plan, the other removes all of a plan's links.
 */
package com.selnotix.kmss.sys.lbpmservice.support.service.spring;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.sys.lbpmservice.support.model.LbpmSimulationExample;
import com.selnotix.kmss.sys.lbpmservice.support.model.LbpmSimulationPlan;
import com.selnotix.kmss.sys.lbpmservice.support.model.LbpmSimulationPlanExample;
import com.selnotix.kmss.sys.lbpmservice.support.service.ILbpmSimulationExampleService;
import com.selnotix.kmss.sys.lbpmservice.support.service.ILbpmSimulationPlanExampleService;

import java.util.ArrayList;
import java.util.List;

import org.hibernate.Session;
import org.hibernate.query.Query;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LbpmSimulationPlanExampleServiceImp extends BaseServiceImp implements ILbpmSimulationPlanExampleService{

	protected final Logger logger = LoggerFactory.getLogger(getClass());
	/**
	 * Injected through the setter; both lookups need it to turn collected example ids into
	 * entities.
	 */
	private ILbpmSimulationExampleService lbpmSimulationExampleService;
	public ILbpmSimulationExampleService getLbpmSimulationExampleService() {
		return lbpmSimulationExampleService;
	}

	public void setLbpmSimulationExampleService(ILbpmSimulationExampleService lbpmSimulationExampleService) {
		this.lbpmSimulationExampleService = lbpmSimulationExampleService;
	}

	@Override
	public List<LbpmSimulationExample> getExampleByPlan(LbpmSimulationPlan lbpmSimulationPlan){
		HQLInfo hqlInfo=new HQLInfo();
		List<LbpmSimulationExample> lbpmSimulationExamples=null;
		try {
			StringBuffer sb =new StringBuffer();
			sb.append(" lbpmSimulationPlanExample.fdPlanId=:fdPlanId ");
			sb.append(" and lbpmSimulationPlanExample.fdDeleteFlag=:fdDeleteFlag ");
			hqlInfo.setWhereBlock(sb.toString());
			hqlInfo.setParameter("fdPlanId", lbpmSimulationPlan.getFdId());
			hqlInfo.setParameter("fdDeleteFlag", false);
			List<LbpmSimulationPlanExample> relations = findList(hqlInfo);
			List<String> exampleIds = new ArrayList<>();
			// With no links the method returns null rather than an empty list, so callers must
			// check for null before iterating.
			if (relations != null && relations.size() > 0) {
				for (LbpmSimulationPlanExample relation : relations) {
					exampleIds.add(relation.getFdExampleId());
				}
				 lbpmSimulationExamples =lbpmSimulationExampleService.findExampleByIds(exampleIds);
			}
		} catch (Exception e) {
			logger.error("",e);
		}
		return lbpmSimulationExamples;
	}

	@Override
	public List<LbpmSimulationExample> getExampleByPlanId(String planId) {
		HQLInfo hqlInfo=new HQLInfo();
		List<LbpmSimulationExample> lbpmSimulationExamples=null;
		try {
			StringBuffer sb =new StringBuffer();
			sb.append(" lbpmSimulationPlanExample.fdPlanId=:fdPlanId ");
			sb.append(" and lbpmSimulationPlanExample.fdDeleteFlag=:fdDeleteFlag ");
			hqlInfo.setWhereBlock(sb.toString());
			hqlInfo.setParameter("fdPlanId", planId);
			hqlInfo.setParameter("fdDeleteFlag", false);
			List<LbpmSimulationPlanExample> relations = findList(hqlInfo);
			List<String> exampleIds = new ArrayList<>();
			if (relations != null && relations.size() > 0) {
				for (LbpmSimulationPlanExample relation : relations) {
					exampleIds.add(relation.getFdExampleId());
				}
				 lbpmSimulationExamples =lbpmSimulationExampleService.findExampleByIds(exampleIds);
			}
		} catch (Exception e) {
			logger.error("",e);
		}
		return lbpmSimulationExamples;
	}
	@Override
	public int deleteRelation(String planId, String[] exampleIds) {
		int result=0;
		Session session = this.getBaseDao().getHibernateSession();
		try {
			// The example ids are bound as a list for the in clause, so only links of this plan
			// whose example id is in the array are removed.
			String strHql ="delete LbpmSimulationPlanExample lspe where lspe.fdPlanId=:fdPlanId and fdExampleId in (:fdExampleId)";
			Query query = session.createQuery(strHql);
			query.setParameter("fdPlanId", planId);
			query.setParameterList("fdExampleId", exampleIds);
			result= query.executeUpdate();
		} catch (Exception e) {
			logger.error("",e);
		}
		return result;
	}

	@Override
	public int deleteByPlanId(String planId) {
		Session session = this.getBaseDao().getHibernateSession();
		String strHql ="delete LbpmSimulationPlanExample lsbpr where lsbpr.fdPlanId=:fdPlanId";
		Query query = session.createQuery(strHql);
		query.setParameter("fdPlanId", planId);
		return  query.executeUpdate();
	}

}
