/*
 * Declares the service for vote weight records, adding a lookup of every record whose voter is a
 * given organization element.
 */
package com.selnotix.kmss.sys.lbpmext.voteweight.service;

import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.sys.lbpmext.voteweight.model.LbpmVoteWeight;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;

import java.util.List;

public interface ILbpmVoteWeightMainService extends IBaseService {

	List<LbpmVoteWeight> getVoteWeights(SysOrgElement voter) throws Exception;

}
