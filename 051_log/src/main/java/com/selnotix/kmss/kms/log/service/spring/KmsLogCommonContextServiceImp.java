/*
 * Service for common log contexts; findLogContext returns the first record whose docMainId equals
 * the given target id, or null when the query finds none.
 */
package com.selnotix.kmss.kms.log.service.spring;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.kms.log.model.KmsLogCommonContext;
import com.selnotix.kmss.kms.log.service.IKmsLogCommonContextService;

import java.util.List;

public class KmsLogCommonContextServiceImp extends BaseServiceImp implements IKmsLogCommonContextService{

	@Override
	public KmsLogCommonContext findLogContext(String targetId) throws Exception {
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setWhereBlock("kmsLogCommonContext.docMainId=:docMainId");
		hqlInfo.setParameter("docMainId", targetId);
		List<?> list = findList(hqlInfo);
		// A null or empty result means no context exists for this target.
		if (list == null || list.isEmpty())
			return null;
		return (KmsLogCommonContext) list.get(0);
	}
	
}
