/*
 * Issues and checks HMAC tokens for an app configuration. A token signs the text
 * "appId:appName:expires" with the app key, where expires is an epoch-millisecond time. Validation
 * recomputes the signature from the same config and the supplied expiry, so a caller must send
 * back both the token and the expiry it received.
 */
package com.selnotix.kmss.kms.common.hiezbase.utils;

import com.selnotix.kmss.kms.common.hiezbase.bean.HiezBaseConfig;
import com.selnotix.kmss.kms.common.hiezbase.bean.RsBaseResponse;
import com.selnotix.kmss.kms.common.hiezbase.exception.HiezBizException;
import com.selnotix.kmss.util.SignUtil;

import java.util.Calendar;

import net.sf.json.JSONObject;

import org.apache.commons.lang3.StringUtils;

/**
 * 海之知 TOKEN 工具类
 */
public final class TokenUtil {

    private static final String ENCODE_SPLIT = ":";
    private static final String DECODE_SPLIT = "+";  // + 通过url传参到后台会变成 " "，所以这里要替换回来

    public static RsBaseResponse<JSONObject> getToken(HiezBaseConfig config) throws HiezBizException {
        Calendar calendar = Calendar.getInstance();
        // getExpres is counted in minutes. A value of 30 sets the expiry 30 minutes from now, and
        // it is returned in milliseconds.
        calendar.add(Calendar.MINUTE, config.getExpres());
        Long expires = calendar.getTime().getTime();
        String token = getToken(expires, config);
        JSONObject result = new JSONObject();
        result.put("token", token);
        result.put("expires", expires);
        return RsBaseResponse.ok(result);
    }

    private static String getToken(Long expres, HiezBaseConfig config) throws HiezBizException {
        // With appId "a1", name "kb" and expiry 1000, the signed text is "a1:kb:1000".
        StringBuilder stringBuilder = new StringBuilder(config.getAppId()).append(ENCODE_SPLIT)
                .append(config.getAppName()).append(ENCODE_SPLIT)
                .append(expres);
        return SignUtil.getHMAC(stringBuilder.toString(), config.getAppKey());
    }

    public static boolean validateToken(String token, Long tokenExpires, HiezBaseConfig config) throws HiezBizException {
        if (StringUtils.isBlank(token)){
            throw new HiezBizException("错误：待验证的Token为空");
        }
        if (tokenExpires == null || tokenExpires <=0){
            throw new HiezBizException("错误：Token过期时间为空，或者值非法");
        }
        // Expiry is checked before the signature, so an expired token is reported as expired even
        // when its signature would match.
        if (tokenExpires < System.currentTimeMillis()){
            throw new HiezBizException("错误：Token已过期，请重新获取");
        }

        // A "+" in a URL parameter arrives as a space, so spaces are turned back into "+". Without
        // this, a signature containing "+" would never match.
        token = token.replaceAll(" ", "+");
        String signToken = getToken(tokenExpires, config);
        if (!token.equals(signToken)){
            throw new HiezBizException("错误：Token验证失败，非法请求,已拒绝");
        }
        return true;
    }

}
