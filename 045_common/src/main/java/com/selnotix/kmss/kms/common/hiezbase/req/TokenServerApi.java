/*
 * Adds a token header to every GET and POST before the base request runs. The token is read from
 * kmsTokenServevice under a per-app key. On a miss it is fetched from the config's token URL with
 * a GET and saved with an expiry; a class-wide lock with a second cache read stops concurrent
 * callers from fetching it twice. tryRefreshToken skips the cache, fetches a new token and
 * re-executes an already-built request.
 */
package com.selnotix.kmss.kms.common.hiezbase.req;

import com.selnotix.kmss.kms.common.hiezbase.bean.AbsServerApiConfig;
import com.selnotix.kmss.kms.common.hiezbase.bean.ServerReqParam;
import com.selnotix.kmss.kms.common.hiezbase.bean.ServerTokenResp;
import com.selnotix.kmss.kms.common.hiezbase.config.KmsTokenConfig;
import com.selnotix.kmss.kms.common.hiezbase.exception.HiezReqException;
import com.selnotix.kmss.kms.common.hiezbase.service.IKmsTokenServevice;
import com.selnotix.kmss.util.SpringBeanUtil;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpRequestBase;

public class TokenServerApi extends AbsServerApi {

    /**
     * Looked up from Spring by bean name when each instance is created.
     */
    private IKmsTokenServevice kmsTokenServevice = (IKmsTokenServevice) SpringBeanUtil.getBean("kmsTokenServevice");

    /**
     * Fixed prefix, "KmsTokenConfig_json"; the stored token key adds the appId so each app
     * keeps its own token.
     */
    private static final String TOKEN_KEY = KmsTokenConfig.class.getSimpleName() + "_json";

    /**
     * For appId "app1" this gives "KmsTokenConfig_json_app1".
     */
    private String tokenKey() throws Exception {
        return TOKEN_KEY + "_" + serverApiConfig.getConfig().getAppId();
    }

    public TokenServerApi(AbsServerApiConfig config) throws Exception {
        super(config);
    }

    public static TokenServerApi getInstance(AbsServerApiConfig config) throws Exception {
        return new TokenServerApi(config);
    }

    private ServerTokenResp getOrRefreshToken() throws Exception {
        return getOrRefreshToken(Boolean.FALSE);
    }

    /**
     * With isExpres true, both cache reads are skipped and a new token is always fetched.
     */
    private ServerTokenResp getOrRefreshToken(boolean isExpres) throws Exception {
        ServerTokenResp tokenResp = null;
        if (!isExpres) {
            tokenResp = kmsTokenServevice.get(tokenKey(), KmsTokenConfig.class);

            if (tokenResp != null) {
                return tokenResp;
            }
        }

        // One lock for the whole class serializes token fetches for all apps. The repeated read
        // lets threads that waited reuse the token the first thread stored.
        synchronized (TokenServerApi.class) {
            if (!isExpres) {
                tokenResp = kmsTokenServevice.get(tokenKey(), KmsTokenConfig.class);
                if (tokenResp != null) {
                    return tokenResp;
                }
            }
            // Built only from the config's headers, token map and params, not from the caller's
            // request.
            ServerReqParam param = new ServerReqParam(serverApiConfig.getTokenUrl()).
                    addHeaders(serverApiConfig.getHeaderMap()).
                    addHeaders(serverApiConfig.getTokenMap()).
                    addParams(serverApiConfig.getParamMap()).
                    rtType(ServerTokenResp.class);

            HttpGet httpGet = genGet(param.getUrl(), param.getParamMap(), param.getHeaderMap());

            // getResp is called directly, so the validator in execute is not applied to the token
            // response; getToken interprets the body instead.
            String res = getResp(httpGet, param);

            tokenResp = serverApiConfig.getServerApiResultService().getToken(res, param, this);
            if (tokenResp == null) {
                throw new HiezReqException("获取token失败").setParam(param);
            }
            // The stored expiry is expres times 60, so an expres of 3 gives 180.
            kmsTokenServevice.saveOrUpdate(KmsTokenConfig.class, tokenKey(), tokenResp, serverApiConfig.getConfig().getExpres() * 60);
            return tokenResp;
        }
    }

    @Override
    public <T> T get(ServerReqParam param) throws Exception {

        // Added before super.get merges the config headers into the same param.
        param.addHeader(serverApiConfig.getTokenHeaderKey(), getOrRefreshToken().getToken());

        return super.get(param);
    }


    @Override
    public <T> T post(ServerReqParam param) throws Exception {

        param.addHeader(serverApiConfig.getTokenHeaderKey(), getOrRefreshToken().getToken());

        return super.post(param);
    }

    /**
     * 重新获取token
     */
    public <T> T tryRefreshToken(HttpRequestBase request, ServerReqParam param) throws Exception {
        logger.warn("token 已过期，重新获取token");
        // setHeader replaces the old token header on the built request instead of adding a second
        // one, and execute then runs validation again.
        request.setHeader(this.serverApiConfig.getTokenHeaderKey(), this.getOrRefreshToken(true).getToken());
        return execute(request, param);
    }
}
