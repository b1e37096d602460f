/*
 * Sends one JSON payload by HTTPS POST on whatever thread runs it, then logs the platform's reply.
 * The constructor fixes the target URL, the payload and a verbose-log flag. run does nothing when
 * the URL is empty or the payload is null. A reply whose errcode differs from the SDK's OK code is
 * logged with its errmsg, and a reply without errcode is not checked. Any exception from the post
 * or the parsing is logged and rethrown as KmssRuntimeException.
 */
package com.selnotix.kmss.third.ywork.provider;

import com.selnotix.kmss.common.exception.KmssRuntimeException;
import com.selnotix.kmss.third.ywork.util.YWorkHttpClientUtil;
import com.selnotix.kmss.util.KmssMessages;

import me.ywork.sdk.YworkResponseCode;

import net.sf.json.JSONObject;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public class YWorkNotifyPostDataRunner implements Runnable {
    private static Logger logger = Logger.getLogger(YWorkNotifyPostDataRunner.class);
    private String url;
    private JSONObject postData;
    /**
     * When true, the raw result is logged and, on success, the URL, payload and parsed reply are
     * logged at info level.
     */
    private boolean isOpenFlag = false;

    public YWorkNotifyPostDataRunner(String url,boolean isOpenFlag,JSONObject postData){
        this.url = url;
        this.postData = postData;
        this.isOpenFlag = isOpenFlag;
    }

    @Override
    public void run() {
        if(StringUtils.isNotEmpty(url) && postData != null){
            try {
                Object resultObj = YWorkHttpClientUtil.httpsPostData(url, postData);
                if(isOpenFlag){
                    logger.info("resultObj=" + resultObj);
                }
                if(resultObj != null){
                    // json-lib's fromObject throws on a reply that is not JSON, and that exception
                    // goes to the catch below.
                    JSONObject retJson = JSONObject.fromObject(resultObj);
                    if(retJson.containsKey("errcode")){
                        int errcode = retJson.getInt("errcode");
                        boolean retFlag = (errcode==YworkResponseCode.OK.getCode().intValue());
                        if(!retFlag){
                            String errMsg = "错误编码:errcode=" + errcode + ",错误信息:errmsg:" + retJson.getString("errmsg");
                            logger.info(errMsg);
                        }else{
                            if(isOpenFlag){
                                logger.info("请求url=" + url + ",postData="+ postData);
                                logger.info("retJson=" + retJson);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                logger.info(e);
                KmssMessages messages = new KmssMessages();
                messages.addError(e);
                // When run on its own thread, as YWorkNotifyWrapper does, this exception ends that
                // thread and never reaches the code that started it.
                throw new KmssRuntimeException(messages);
            }
        }
    }
}
