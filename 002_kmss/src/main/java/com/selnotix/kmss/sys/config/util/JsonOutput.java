/*
 * Builds the standard JSON reply: the code and message from the given JsonErrorCode, the caller's
 * payload under "data", and the current user's Locale object under "lang".
 */
package com.selnotix.kmss.sys.config.util;

import com.alibaba.fastjson.JSONObject;
import com.selnotix.kmss.sys.config.util.enums.JsonErrorCode;
import com.selnotix.kmss.util.UserUtil;

import java.util.Locale;

/**
 * 返回json格式公共类
 *
 */
public class JsonOutput {

    public static JSONObject returnMsg(JsonErrorCode errcode, JSONObject dataObject) {

        Locale locale = UserUtil.getKMSSUser().getLocale();
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("errcode", errcode.getErrcode());
        jsonObject.put("errmsg", errcode.getErrmsg());
        jsonObject.put("data", dataObject);
        jsonObject.put("lang", locale);

        return jsonObject;
    }

}
