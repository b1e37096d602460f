/*
 * Result handler that passes the raw response text straight back to the caller and extracts no
 * token from it.
 */
package com.selnotix.kmss.kms.common.hiezbase.service;

import com.selnotix.kmss.kms.common.hiezbase.bean.ServerReqParam;
import com.selnotix.kmss.kms.common.hiezbase.bean.ServerTokenResp;
import com.selnotix.kmss.kms.common.hiezbase.exception.HiezReqException;
import com.selnotix.kmss.kms.common.hiezbase.req.AbsServerApi;

import org.apache.http.client.methods.HttpRequestBase;

/**
 * 实现：以字符串结果响应
 */
public class HiezStringServerApiResultService implements IServerApiResultService{

    /**
     * Always returns null: this handler never parses a token out of the response.
     */
    @Override
    public ServerTokenResp getToken(String res, ServerReqParam param,AbsServerApi serverApi) throws HiezReqException {
        return null;
    }

    /**
     * The cast is unchecked, so the caller must bind T to String or a supertype; otherwise the
     * ClassCastException appears where the caller uses the value.
     */
    @Override
    public <T> T validator(ServerReqParam param, String res,AbsServerApi serverApi,HttpRequestBase request) throws  Exception {
        return (T)res;
    }

}
