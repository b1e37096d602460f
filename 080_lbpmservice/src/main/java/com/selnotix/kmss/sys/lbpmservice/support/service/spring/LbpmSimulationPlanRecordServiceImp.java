/*
 * Stores run records of simulation plans and lists the unflagged ones for a plan. Save, update and
 * delete all write through add; delete first sets fdDeleteFlag, so the row is kept. Both finders
 * filter on plan id with fdDeleteFlag=false. One returns the full list; the other fills a page
 * using the caller's HQLInfo.
 */
package com.selnotix.kmss.sys.lbpmservice.support.service.spring;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.sys.lbpmservice.support.model.LbpmSimulationPlanRecord;
import com.selnotix.kmss.sys.lbpmservice.support.service.ILbpmSimulationPlanRecordService;
import com.sunbor.web.tag.Page;

import java.util.List;

public class LbpmSimulationPlanRecordServiceImp extends BaseServiceImp implements ILbpmSimulationPlanRecordService {

	@Override
	public void save(LbpmSimulationPlanRecord lbpmSimulationPlanRecord) throws Exception {
		add(lbpmSimulationPlanRecord);
	}

	@Override
	public void update(LbpmSimulationPlanRecord lbpmSimulationPlanRecord) throws Exception {
		add(lbpmSimulationPlanRecord);
	}

	@Override
	public void delete(LbpmSimulationPlanRecord lbpmSimulationPlanRecord) throws Exception {
		// A flagged record stays in the table but no longer appears in either findByPlanId result.
		lbpmSimulationPlanRecord.setFdDeleteFlag(true);
		add(lbpmSimulationPlanRecord);

	}

	@Override
	public LbpmSimulationPlanRecord getById(String id) throws Exception {
		return (LbpmSimulationPlanRecord) findByPrimaryKey(id);
	}

	@Override
	public List<LbpmSimulationPlanRecord> findByPlanId(String planId) throws Exception  {
		HQLInfo hqlInfo=new HQLInfo();
		StringBuffer sb =new StringBuffer();
		sb.append(" lbpmSimulationPlanRecord.fdPlanId=:fdPlanId ");
		sb.append(" and lbpmSimulationPlanRecord.fdDeleteFlag=:fdDeleteFlag ");
		hqlInfo.setWhereBlock(sb.toString());
		hqlInfo.setParameter("fdPlanId", planId);
		hqlInfo.setParameter("fdDeleteFlag", false);
		List<LbpmSimulationPlanRecord> lbpmSimulationPlanRecords=findList(hqlInfo);
		return lbpmSimulationPlanRecords;
	}

	@Override
	public Page findByPlanId(HQLInfo hqlInfo, String planId) throws Exception {
		StringBuffer sb =new StringBuffer();
		sb.append(" lbpmSimulationPlanRecord.fdPlanId=:fdPlanId ");
		sb.append(" and lbpmSimulationPlanRecord.fdDeleteFlag=:fdDeleteFlag ");
		hqlInfo.setWhereBlock(sb.toString());
		hqlInfo.setParameter("fdPlanId", planId);
		hqlInfo.setParameter("fdDeleteFlag", false);
		return this.findPage(hqlInfo);
	}

}
