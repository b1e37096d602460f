/*
 * Validates the signed headers of incoming Hiez calls and adds download links to attachment lists,
 * for controllers that extend it. validatorToken(request) reads the appId, expires and token
 * headers in that order. It stops with HiezBizException at the first one that is missing or
 * invalid, and only when all three pass does it hand them to TokenUtil for the token check.
 * formatAttDownloadUrl edits a result item in place before the controller returns it.
 */
package com.selnotix.kmss.kms.common.hiezbase.restservice.base;

import com.selnotix.kmss.kms.common.hiezbase.bean.HiezBaseConfig;
import com.selnotix.kmss.kms.common.hiezbase.exception.HiezBizException;
import com.selnotix.kmss.kms.common.hiezbase.utils.ConfigUtil;
import com.selnotix.kmss.kms.common.hiezbase.utils.TokenUtil;
import com.selnotix.kmss.util.ResourceUtil;

import javax.servlet.http.HttpServletRequest;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Hiez 接口基础控制器：请求头校验与附件下载地址处理
 */
public class HiezBaseController{

    protected Logger logger = LoggerFactory.getLogger(getClass());
    
    /**
     * Loads the config registered for appId and requires the config's own appId to match the
     * header value exactly, so the returned config is the one the token is later checked against.
     */
    protected HiezBaseConfig validatorAppId(String appId) throws Exception {
        if(StringUtils.isBlank(appId)){
            throw new HiezBizException("错误：请求头缺少应用ID appId");
        }
        HiezBaseConfig config = ConfigUtil.getConfig(appId);
        if(!StringUtils.equals(appId, config.getAppId())){
            throw new HiezBizException("错误：请求头appId值非法");
        }
        return config;
    }
    
    /**
     * Accepts only a positive number; header text that is not a number makes Long.valueOf throw
     * NumberFormatException rather than HiezBizException.
     */
    protected long validatorExpires(String expiresString) throws HiezBizException {
        if(StringUtils.isBlank(expiresString)){
            throw new HiezBizException("错误：请求头缺少过期时间expires");
        }
        Long expires = Long.valueOf(expiresString);
        if(expires == null || expires <=0L){
            throw new HiezBizException("错误：请求头expires值非法");
        }
        return expires;
    }
    
    private String validatorToken(String token) throws HiezBizException {
        if(StringUtils.isBlank(token)){
            throw new HiezBizException("错误：请求头缺少token");
        }
        return token;
    }
    
    protected void validatorToken( HttpServletRequest request) throws Exception{
        HiezBaseConfig config  = validatorAppId(request.getHeader("appId"));
        long expires = validatorExpires(request.getHeader("expires"));
        String token = validatorToken(request.getHeader("token"));
        TokenUtil.validateToken(token, expires, config);
    }
    
    

    protected void formatAttDownloadUrl(JSONObject item) throws Exception {
        if (item == null || !item.containsKey("fdAttmains")){
            return ;
        }
        JSONArray atts = item.getJSONArray("fdAttmains");
        if(CollectionUtils.isEmpty(atts)){
            return ;
        }
        String downloadUrl = ResourceUtil.getKmssConfigString("kmss.urlPrefix");
        // Only one trailing slash is removed, so a prefix "x/" becomes "x" and joins the fixed
        // path with a single slash; each attachment then gets downloadUrl set to that base plus
        // its own fdId.
        if(downloadUrl.endsWith("/")){
            downloadUrl = downloadUrl.substring(0, downloadUrl.length() - 1);
        }
        downloadUrl += "/api/third-hiez/thirdHiezAttachmentDownloadController/download?fdId=";
        JSONObject att = null;
        for (int i = 0; i < atts.size(); i++) {
            att = atts.getJSONObject(i);
            att.put("downloadUrl", downloadUrl + att.getString("fdId"));
        }
    }
}
