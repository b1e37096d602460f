/*
 * Looks up the number history record that matches a number id, a flow id and a year.
 */
package com.selnotix.kmss.km.imissive.service.spring;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.km.imissive.model.KmImissiveNumberHistory;
import com.selnotix.kmss.km.imissive.service.IKmImissiveNumberHistoryService;

public class KmImissiveNumberHistoryServiceImp extends
		BaseServiceImp implements IKmImissiveNumberHistoryService {
	/**
	 * synchronized locks this service instance, so concurrent callers of the same instance run one
	 * at a time.
	 */
	@Override
	public synchronized KmImissiveNumberHistory getNumberHistoryFromDb(String fdNumberId, String fdFlowId, String fdYear) throws Exception {
		HQLInfo hqlInfo = new HQLInfo();
        hqlInfo.setWhereBlock(
                "kmImissiveNumberHistory.fdNumberId = :fdNumberId" +
                        " and kmImissiveNumberHistory.fdFlowId = :fdFlowId" +
                        " and kmImissiveNumberHistory.fdYear = :fdYear");
        hqlInfo.setParameter("fdNumberId", fdNumberId);
        hqlInfo.setParameter("fdFlowId", fdFlowId);
        // The year arrives as text and is parsed before the query; null or non-numeric text throws
        // NumberFormatException.
        hqlInfo.setParameter("fdYear", Integer.parseInt(fdYear));
        // Takes the first matching record, or null when none matches; both branches below return
        // that value unchanged.
        KmImissiveNumberHistory kmImissiveNumberHistory = (KmImissiveNumberHistory) this.findFirstOne(hqlInfo);
        if (kmImissiveNumberHistory != null) {
            return kmImissiveNumberHistory;
        } else {
            return null;
        }
	}
}
