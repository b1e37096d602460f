/*
 * History service whose one added call returns the list of KmImeetingMainHistory records found for
 * a meeting id.
 */
package com.selnotix.kmss.km.imeeting.service;

import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.km.imeeting.model.KmImeetingMainHistory;

import java.util.List;

public interface IKmImeetingMainHistoryService extends IBaseService {

	/**
	 * 获取会议变更单
	 * 
	 * @param imeetingId
	 * @return
	 * @throws Exception
	 */
	List<KmImeetingMainHistory> getChangeHistorysByMeeting(String imeetingId)
			throws Exception;

}
