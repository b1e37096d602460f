/*
 * Routes GET and POST calls to an API object chosen by whether the request needs a token, keeping
 * one cached instance per appId in each of two maps. Before each lookup the config is refreshed,
 * and a cached instance has its config replaced with the refreshed one, so instances are reused
 * while settings stay current. A token instance is created only when the config has a token URL
 * and a token header key.
 */
package com.selnotix.kmss.kms.common.hiezbase.req;

import com.selnotix.kmss.kms.common.hiezbase.bean.AbsServerApiConfig;
import com.selnotix.kmss.kms.common.hiezbase.bean.ServerReqParam;
import com.selnotix.kmss.kms.common.hiezbase.exception.HiezBizException;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang3.StringUtils;

public class ServerAdapter {

    /**
     * Separate maps let the same appId have both a token instance and a plain instance at once.
     */
    private static Map<String, AbsServerApi> tokenServerApiMap = new ConcurrentHashMap<>();
    private static Map<String, AbsServerApi> baseServerApiMap = new ConcurrentHashMap<>();


    public static <T> T get(AbsServerApiConfig serverApiConfig, ServerReqParam param) throws Exception {
        return adapter(param.isTokenReq(), serverApiConfig).get(param);
    }

    public static <T> T post(AbsServerApiConfig serverApiConfig, ServerReqParam param) throws Exception {
        return adapter(param.isTokenReq(), serverApiConfig).post(param);
    }

    private static AbsServerApi adapter(boolean isTokenReq, AbsServerApiConfig serverApiConfig) throws Exception {
        if (isTokenReq) {
            return createGetTokenServerApi(serverApiConfig);
        }
        return createGetBaseServerApi(serverApiConfig);
    }

    /**
     * 带token的请求
     * @param serverApiConfig
     * @throws Exception
     */
    private static AbsServerApi createGetTokenServerApi(AbsServerApiConfig serverApiConfig) throws Exception {
        if (serverApiConfig != null) {
            // 尝试从origin获取配置信息
            serverApiConfig.refreshConfig();
        }
        // The cache key is the appId of the refreshed config.
        AbsServerApi serverApi = tokenServerApiMap.get(serverApiConfig.getConfig().getAppId());
        if (serverApi != null) {
            serverApi.setConfig(serverApiConfig);
            return serverApi;
        }

        // This check runs only when no instance is cached yet for the appId; later calls reuse the
        // cached instance without checking again.
        if (serverApiConfig == null || StringUtils.isBlank(serverApiConfig.getTokenUrl())
                || StringUtils.isBlank(serverApiConfig.getTokenHeaderKey())) {

            throw new HiezBizException("source: " + serverApiConfig.getConfig().getSourceModule() +
                    "appId: " + serverApiConfig.getConfig().getAppId() + ", 不支持token请求");
        }
        serverApi = TokenServerApi.getInstance(serverApiConfig);
        tokenServerApiMap.put(serverApiConfig.getConfig().getAppId(), serverApi);
        return serverApi;
    }

    /**
     * 不带token的请求
     * @param serverApiConfig
     * @throws Exception
     */
    private static AbsServerApi createGetBaseServerApi(AbsServerApiConfig serverApiConfig) throws Exception {
        if (serverApiConfig != null) {
            // 尝试从origin获取配置信息
            serverApiConfig.refreshConfig();
        }
        AbsServerApi serverApi = baseServerApiMap.get(serverApiConfig.getConfig().getAppId());
        if (serverApi != null) {
            serverApi.setConfig(serverApiConfig);
            return serverApi;
        }
        // No token check is needed here, so any config gets an instance on first use.
        serverApi =   BaseServerApi.getInstance(serverApiConfig);

        baseServerApiMap.put(serverApiConfig.getConfig().getAppId(), serverApi);
        return serverApi;
    }
}
