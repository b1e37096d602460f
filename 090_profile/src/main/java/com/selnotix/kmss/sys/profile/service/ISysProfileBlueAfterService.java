/*
 * Base service that also exposes a service URL and a JSON data object, both declared as throwing
 * Exception.
 */
package com.selnotix.kmss.sys.profile.service;

import com.alibaba.fastjson.JSONObject;
import com.selnotix.kmss.common.service.IBaseService;

public interface ISysProfileBlueAfterService extends IBaseService{
    public String getBlueAfterServiceUrl() throws Exception;
    public JSONObject getBlueAfterData() throws Exception;
}
