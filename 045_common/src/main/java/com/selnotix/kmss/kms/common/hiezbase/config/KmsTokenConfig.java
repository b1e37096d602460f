/*
 * Config type that TokenServerApi uses as the storage class for cached tokens; it has no JSP page
 * of its own.
 */
package com.selnotix.kmss.kms.common.hiezbase.config;

import com.selnotix.kmss.sys.appconfig.model.BaseAppConfig;

public class KmsTokenConfig extends BaseAppConfig {

    public KmsTokenConfig() throws Exception {
        super();
    }

    @Override
    public String getJSPUrl() {
        return null;
    }

}
