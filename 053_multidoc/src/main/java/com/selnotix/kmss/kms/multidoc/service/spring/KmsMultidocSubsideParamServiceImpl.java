/*
 * Finds a KmsMultidocSubsideParam by its fdPkId and returns the first match from findFirstOne.
 */
package com.selnotix.kmss.kms.multidoc.service.spring;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.kms.multidoc.model.KmsMultidocSubsideParam;
import com.selnotix.kmss.kms.multidoc.service.IKmsMultidocSubsideParamService;

public class KmsMultidocSubsideParamServiceImpl extends BaseServiceImp implements
		IKmsMultidocSubsideParamService {

	@Override
	public KmsMultidocSubsideParam findByPkId(String fdPkId) throws Exception {
        // The value is bound as a named parameter and is not concatenated into the where clause.
        HQLInfo hqlInfo = new HQLInfo();
        hqlInfo.setWhereBlock("fdPkId=:fdPkId");
        hqlInfo.setParameter("fdPkId", fdPkId);
        return (KmsMultidocSubsideParam)findFirstOne(hqlInfo);
	}

}
