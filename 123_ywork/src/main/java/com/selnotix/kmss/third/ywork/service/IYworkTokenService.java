package com.selnotix.kmss.third.ywork.service;

import com.selnotix.kmss.common.service.IBaseService;

import java.util.Map;

import net.sf.json.JSONObject;

/**
 * updateToken takes the app name, a numeric token type and a restart flag, and returns a String.
 * The request helpers take their urls as plain strings.
 */
public interface IYworkTokenService extends IBaseService{

    /**
     * 更新token的值
     * 
     * @param fdAppName
     * @param tokenType
     * @return
     * @throws Exception
     */
    String updateToken(String fdAppName, int tokenType, boolean isRestart) throws Exception;

    /**
     * token 更新
     * 
     * @param statuCode
     * @param refreshUrl
     * @return
     * @throws Exception
     */
    JSONObject getNewToken(String statuCode,String refreshUrl,String str) throws Exception;

    /**
     * 请求微信请求地址-返回errcode errmsg</br> 重新获取token
     * 
     * @param param
     * @param tokenUrl
     * @param tokenStr
     * @return
     * @throws Exception
     */
    String getOauthRequest(Map<String, String> param, String tokenUrl,String tokenStr)
            throws Exception;

    String getOauthGetRequest(String url,String name) throws Exception;
}
