/*
 * Implements the vote weight lookup by building an HQL query over vote weight records filtered on
 * voter and running it through the inherited list finder.
 */
package com.selnotix.kmss.sys.lbpmext.voteweight.service.spring;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.sys.lbpmext.voteweight.model.LbpmVoteWeight;
import com.selnotix.kmss.sys.lbpmext.voteweight.service.ILbpmVoteWeightMainService;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;

import java.util.List;

public class LbpmVoteWeightMainServiceImp extends BaseServiceImp implements ILbpmVoteWeightMainService {
	@Override
	public List<LbpmVoteWeight> getVoteWeights(SysOrgElement voter) throws Exception {
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setSelectBlock("lbpmVoteWeight");
		// The voter object is bound as a named parameter, so records are matched on the voter
		// reference rather than on a raw id.
		hqlInfo.setWhereBlock("lbpmVoteWeight.fdVoter =:voter");
		hqlInfo.setParameter("voter", voter);
		return findList(hqlInfo);
	}
}
