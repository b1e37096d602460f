/*
 * Loads a meeting's change-history records, keeping only operation types '04' and '05', sorted by
 * operation date, through the inherited findList query helper.
 */
package com.selnotix.kmss.km.imeeting.service.spring;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.km.imeeting.model.KmImeetingMainHistory;
import com.selnotix.kmss.km.imeeting.service.IKmImeetingMainHistoryService;

import java.util.List;

/**
 * 会议变更历史业务实现
 */
public class KmImeetingMainHistoryServiceImp extends BaseServiceImp implements IKmImeetingMainHistoryService {

	@Override
	public List<KmImeetingMainHistory> getChangeHistorysByMeeting(String meetingId) throws Exception {
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setWhereBlock("kmImeetingMainHistory.fdMeeting.fdId=:meetingId and (kmImeetingMainHistory.fdOptType='04' or kmImeetingMainHistory.fdOptType='05') ");
		hqlInfo.setParameter("meetingId",meetingId);
	    // Ordering by fdOptDate returns the changes in the sequence they were made.
	    hqlInfo.setOrderBy("fdOptDate");
		return this.findList(hqlInfo);
	}



}
