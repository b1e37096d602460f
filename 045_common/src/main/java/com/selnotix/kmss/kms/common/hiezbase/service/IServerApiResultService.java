package com.selnotix.kmss.kms.common.hiezbase.service;

import com.selnotix.kmss.kms.common.hiezbase.bean.ServerReqParam;
import com.selnotix.kmss.kms.common.hiezbase.bean.ServerTokenResp;
import com.selnotix.kmss.kms.common.hiezbase.exception.HiezReqException;
import com.selnotix.kmss.kms.common.hiezbase.req.AbsServerApi;

import org.apache.http.client.methods.HttpRequestBase;

/**
 * 请求返回值处理接口
 */
public interface IServerApiResultService {
    /**
     * 从响应字符串中获取Token
     * 
     * @param res
     * @param param
     * @param serverApi
     * @return
     * @throws HiezReqException
     */
    ServerTokenResp getToken(String res, ServerReqParam param,AbsServerApi serverApi) throws HiezReqException;
    
    /**
     * 处理服务端返回的结果
     * @param param
     * @param res
     * @param serverApi
     * @param request
     * @param <T>
     * @return
     * @throws Exception
     */
    <T> T validator(ServerReqParam param, String res,AbsServerApi serverApi,HttpRequestBase request) throws HiezReqException, Exception;
}
