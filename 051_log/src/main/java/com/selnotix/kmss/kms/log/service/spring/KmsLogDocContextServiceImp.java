/*
 * Service for document log contexts; findLogContext queries by docMainId and returns the first
 * match, or null when none exists.
 */
package com.selnotix.kmss.kms.log.service.spring;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.kms.log.model.KmsLogDocContext;
import com.selnotix.kmss.kms.log.service.IKmsLogDocContextService;

import java.util.List;

public class KmsLogDocContextServiceImp extends BaseServiceImp implements IKmsLogDocContextService{

	@Override
	public KmsLogDocContext findLogContext(String targetId) throws Exception {
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setWhereBlock("kmsLogDocContext.docMainId=:docMainId");
		hqlInfo.setParameter("docMainId", targetId);
		// If several contexts share the target id, only the first row is returned.
		List<?> list = findList(hqlInfo);
		if (list == null || list.isEmpty())
			return null;
		return (KmsLogDocContext) list.get(0);
	}
	
}
