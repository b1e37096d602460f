/*
 * Declares three lookups: a view URL, an edit URL and a token. Each is computed from a fastjson
 * JSONObject of parameters and returned as a ThirdSfsResponseResult, and any of them may throw a
 * checked Exception.
 */
package com.selnotix.kmss.sys.attachment.thirdSfs.service;

import com.alibaba.fastjson.JSONObject;
import com.selnotix.kmss.sys.attachment.thirdSfs.vo.ThirdSfsResponseResult;

/**
 * 标准第三方聚合服务，获取token，viewUrl,editUrl
 * 
 *
 */
public interface SysAttStandardThirdProxyService {

    /**
     * 普通格式文档(Office,pdf等)在线查看(预览)
     * 
     * @param params
     * @return
     * @throws Exception
     */
    ThirdSfsResponseResult getViewUrl(JSONObject params) throws Exception;

    /**
     * 普通格式文档(pdf等)在线编辑(批注)
     * 
     * @param params
     * @return
     * @throws Exception
     */
    ThirdSfsResponseResult getEditUrl(JSONObject params) throws Exception;

    /**
     * Takes the same JSONObject parameters and returns the same result type as getViewUrl and
     * getEditUrl.
     */
    ThirdSfsResponseResult getToken(JSONObject params) throws Exception;
}
