/*
 * Declares five operations on top of SysAttExtendThirdProxyService. Each takes a JSONObject of
 * parameters, returns a ThirdSfsResponseResult and may throw a checked Exception. download and
 * queryTask have the same signatures in the V6 interface, but the two interfaces are unrelated
 * types.
 */
package com.selnotix.kmss.sys.attachment.thirdSfs.service.extend;

import com.alibaba.fastjson.JSONObject;
import com.selnotix.kmss.sys.attachment.thirdSfs.service.SysAttExtendThirdProxyService;
import com.selnotix.kmss.sys.attachment.thirdSfs.vo.ThirdSfsResponseResult;

/**
 * WPS中台扩展服务
 */
public interface SysAttExtendWpsCenterProxyService extends SysAttExtendThirdProxyService {




    ThirdSfsResponseResult wrapHeader(JSONObject params) throws Exception;

    ThirdSfsResponseResult operateClean(JSONObject params) throws Exception;

    ThirdSfsResponseResult convert(JSONObject params) throws Exception;

    ThirdSfsResponseResult download(JSONObject params) throws Exception;

    ThirdSfsResponseResult queryTask(JSONObject params) throws Exception;

}
