/*
 * Reads on/off switches for the lservice module from LserviceConfig, creating a new LserviceConfig
 * on every call. Each method returns true only when the configured value is exactly "true".
 */
package com.selnotix.kmss.kms.lservice.util;

import com.selnotix.kmss.kms.lservice.config.LserviceConfig;

public class ConfigUtil {
    private static final String AUTH="kmss.lservice.auth.enabled";
    private static final String READERS="kmss.lservice.readers.enabled";
    private static final String REFS="kmss.lservice.refs.enabled";
    private static final String KMS_AGENDA="kmss.lservice.refs.agenda";
    /**
     * Any other value gives false, including a missing value and a different case such as "TRUE".
     */
    public static Boolean authEnable() throws Exception{
        if("true".equals(new LserviceConfig().getValue(AUTH))){
            return true;
        }
        return false;
    }
    public static Boolean readersEnable() throws Exception{
    	if("true".equals(new LserviceConfig().getValue(READERS))){
    		return true;
    	}
    	return false;
    }
    
    public static Boolean refsEnable() throws Exception{
    	if("true".equals(new LserviceConfig().getValue(REFS))){
    		return true;
    	}
    	return false;
    }
    /**
     * 待办与待阅接口配置
     * @return
     * @throws Exception
     */
    public static Boolean agendaEnable() throws Exception{
    	if("true".equals(new LserviceConfig().getValue(KMS_AGENDA))){
    		return true;
    	}
    	return false;
    }
}
