/*
 * Answers one lookup, the main id for a related id and model name, by casting the inherited base
 * DAO to IKmsWebserviceAuthDao and delegating to it; a DAO of any other type makes the cast fail.
 */
package com.selnotix.kmss.kms.common.service.spring;

import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.kms.common.dao.IKmsWebserviceAuthDao;
import com.selnotix.kmss.kms.common.service.IKmsWebserviceAuthService;

public class KmsWebserviceAuthServiceImp extends BaseServiceImp implements IKmsWebserviceAuthService  {

    @Override
    public String getFdMainIdByRelateIdAndModelName(String relateId, String modelName) throws Exception {
        return ((IKmsWebserviceAuthDao)getBaseDao()).getFdMainIdByRelateIdAndModelName(relateId,modelName);
    }
}
