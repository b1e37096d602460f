/*
 * Declares the service for vote weight scope records, which adds no methods to the inherited base
 * operations.
 */
package com.selnotix.kmss.sys.lbpmext.voteweight.service;

import com.selnotix.kmss.common.service.IBaseService;

public interface ILbpmVoteWeightScopeService extends IBaseService {

}
