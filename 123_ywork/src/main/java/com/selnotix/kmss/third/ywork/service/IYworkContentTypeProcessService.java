package com.selnotix.kmss.third.ywork.service;

import com.selnotix.kmss.common.actions.RequestContext;

import net.sf.json.JSONObject;

/**
 * Callers must fill the request context before calling, and the result comes back as JSON.
 */
public interface IYworkContentTypeProcessService {
    /**
     * RequestContext里存放fdModelId  fdModelName fdAppName
     * @param requestContext
     * @return
     * @throws Exception
     */
    public JSONObject process(RequestContext requestContext) throws Exception;
}
