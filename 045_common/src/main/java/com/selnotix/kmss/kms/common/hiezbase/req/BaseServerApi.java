/*
 * Plain AbsServerApi; the private constructor makes getInstance, which returns a new instance on
 * each call, the only way to create one.
 */
package com.selnotix.kmss.kms.common.hiezbase.req;

import com.selnotix.kmss.kms.common.hiezbase.bean.AbsServerApiConfig;

public class BaseServerApi extends AbsServerApi {

    private BaseServerApi(AbsServerApiConfig config) throws Exception {
        super(config);
    }

    public static BaseServerApi getInstance(AbsServerApiConfig config ) throws Exception {
        return new BaseServerApi(config);
    }
}
