/*
 * Implements the app-config service by casting the base DAO to IKmsAppConfigDao and passing each
 * argument straight through. The configured DAO must implement that interface, or every call fails
 * with ClassCastException.
 */
package com.selnotix.kmss.kms.common.service.spring;

import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.kms.common.dao.IKmsAppConfigDao;
import com.selnotix.kmss.kms.common.service.IKmsAppConfigService;

import java.util.List;
import java.util.Map;

public class KmsAppConfigServiceImp extends BaseServiceImp implements IKmsAppConfigService {
   
    /**
     * The parameter named fdFtsearch carries what the interface calls the model name.
     */
    @Override
    public void add(String fdFtsearch,Map map) throws Exception {
		((IKmsAppConfigDao)getBaseDao()).add(fdFtsearch,map);
    }
    @Override
    public Map findByModel(String fdFtsearch) throws Exception {
	   return ((IKmsAppConfigDao)getBaseDao()).findByModel(fdFtsearch);
    }
    
    @Override
    public List findByModels(String fdFtsearch) throws Exception {
	   return ((IKmsAppConfigDao)getBaseDao()).findByModels(fdFtsearch);
    }
    
    @Override
    public Map findByFdKey(String fdFtsearch) throws Exception {
        return ((IKmsAppConfigDao)getBaseDao()).findByFdKey(fdFtsearch);
    }
}
