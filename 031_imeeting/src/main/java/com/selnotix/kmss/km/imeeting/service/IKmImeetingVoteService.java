/*
 * Declares a vote service that adds one query returning the votes matched by a temporary id.
 */
package com.selnotix.kmss.km.imeeting.service;

import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.km.imeeting.model.KmImeetingVote;

import java.util.List;

public interface IKmImeetingVoteService extends IBaseService {

	List<KmImeetingVote> findByTemporaryId(String id) throws Exception;

}
