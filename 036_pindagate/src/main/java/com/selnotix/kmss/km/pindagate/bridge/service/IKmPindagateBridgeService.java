/*
 * Service contract for creating, removing and reusing bridge records that tie a pindagate main
 * document to related module documents; the implementation also listens for stop events and stops
 * the linked pindagates.
 */
package com.selnotix.kmss.km.pindagate.bridge.service;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.service.IBaseService;

public interface IKmPindagateBridgeService extends IBaseService {

	/**
	 * Reads the module names and ids from the request and returns the id of the new bridge record.
	 */
	public String addBridge(String kmPindagateMainId, RequestContext request)
			throws Exception;

	/**
	 * Removes every bridge record that points at the given main document id.
	 */
	public void deleteBridge(String kmPindagateMainId) throws Exception;

	/**
	 * 考核关联已有的考核任务
	 * 
	 * @throws Exception
	 */
	void addRelaPindagate(String pindagateId, String fdTModelName,
			String fdTModelId, String fdSModelName, String fdSModelId,
			String[] indagateParticipantIds, String[] indagateResultReaderIds,
			String[] indagateResultNotifierIds) throws Exception;
}
