/*
 * Looks up history audit note records by fdId and returns them as a raw, untyped List.
 */
package com.selnotix.kmss.sys.lbpmservice.support.service;

import com.selnotix.kmss.common.service.IBaseService;

import java.util.List;

public interface ILbpmHistoryAuditNoteService extends IBaseService {
	/**
	 * 根据fdId查询历史
	 * 
	 * @param fdId
	 * @return
	 * @throws Exception
	 */
	public List findLbpmHistoryAuditNoteByFdId(String fdId) throws Exception;
}
