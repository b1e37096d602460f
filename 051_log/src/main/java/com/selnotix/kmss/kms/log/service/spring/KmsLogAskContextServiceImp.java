/*
 * Looks up the ask-log context of a document by its docMainId. findLogContext returns the first
 * matching row, or null when none matches; no ordering is set, so with several matches the choice
 * is left to the query.
 */
package com.selnotix.kmss.kms.log.service.spring;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.kms.log.model.KmsLogAskContext;
import com.selnotix.kmss.kms.log.service.IKmsLogAskContextService;

import java.util.List;

public class KmsLogAskContextServiceImp extends BaseServiceImp implements
		IKmsLogAskContextService {

	@Override
	public KmsLogAskContext findLogContext(String fdDocId) throws Exception {
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setWhereBlock("kmsLogAskContext.docMainId=:docMainId");
		hqlInfo.setParameter("docMainId", fdDocId);
		List<?> list = findList(hqlInfo);
		if (list != null && !list.isEmpty()) {
			return (KmsLogAskContext) list.get(0);
		}
		return null;
	}

}
