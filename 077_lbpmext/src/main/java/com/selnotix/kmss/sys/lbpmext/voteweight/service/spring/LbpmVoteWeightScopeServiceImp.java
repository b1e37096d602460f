/*
 * Implements the vote weight scope service entirely through inherited base service behaviour.
 */
package com.selnotix.kmss.sys.lbpmext.voteweight.service.spring;

import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.sys.lbpmext.voteweight.service.ILbpmVoteWeightScopeService;

public class LbpmVoteWeightScopeServiceImp extends BaseServiceImp implements ILbpmVoteWeightScopeService {
}
