/*
 * Service for the entity record found by model id and model name, which the implementation adds
 * when none exists; the no-argument form works on the current login user.
 */
package com.selnotix.kmss.sys.authentication.identity.service;

import com.selnotix.kmss.sys.authentication.identity.model.SysAuthenEntity;
import com.selnotix.kmss.sys.metadata.interfaces.IExtendDataService;

public interface ISysAuthenEntityService extends IExtendDataService{

    public SysAuthenEntity saveAndGetEntity(String fdModelId, String fdmodelName) throws Exception;

    public SysAuthenEntity       saveAndGetEntity() throws  Exception;
}
