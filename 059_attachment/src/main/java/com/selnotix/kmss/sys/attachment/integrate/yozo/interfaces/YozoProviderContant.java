/*
 * Holds the fixed edit API path, the entry-method codes and the save callback path, together with
 * getters for the edit server URL, access key, secret key and enabled flag. The getters read them
 * from the cached app configuration keyed by the ThirdYozoConfig model class name. The class is
 * marked @Deprecated.
 */
package com.selnotix.kmss.sys.attachment.integrate.yozo.interfaces;

import com.selnotix.kmss.sys.appconfig.model.BaseAppconfigCache;

import java.util.Map;

/**
 * 永中常量类
 */
@Deprecated
public class YozoProviderContant {

    /**
     * 在线编辑api地址
     */
    public static final String YOZO_WEBOFFICE_METHOD = "/api.do";


    /**
     * 永中编辑入口方式1
     */
    public static final String YOZO_WEBOFFICE_METHOD_OPEN = "1";


    /**
     * 永中编辑入口方式2
     */
    public static final String YOZO_WEBOFFICE_METHOD_SAVE = "2";


    /**
     * 永中编辑入口方式3
     */
    public static final String YOZO_WEBOFFICE_METHOD_CLOSE = "3";

    /**
     * 公文编辑嵌入用印
     */
    public static final String YOZO_WEBOFFICE_METHOD_DOCBOOKMARK = "30000";

    /**
     * 在线编辑保存接口地址
     */
    public static final String YOZO_EDIT_CALLBACK_URL = "/api/sys-attachment/yozo/edit/callback";

    /**
     * 获取在线编辑服务接口地址
     *
     * @return
     */
    public static String getYozoWebOfficeServiceUrl() {
        // The cache is read again on every call. A null or empty map gives null, and a missing key
        // also gives null through Map.get.
        Map<String, String> dataMap = BaseAppconfigCache
                .getCacheData("com.selnotix.kmss.third.yozo.model.ThirdYozoConfig");
        if (dataMap != null && !dataMap.isEmpty()) {
            return dataMap.get("thirdYozoEditServerUrl");
        }
        return null;
    }

    /**
     * 获取在线编辑服务接口应用号
     *
     * @return
     */
    public static String getYozoWebOfficeAccessKey() {
        Map<String, String> dataMap = BaseAppconfigCache
                .getCacheData("com.selnotix.kmss.third.yozo.model.ThirdYozoConfig");
        if (dataMap != null && !dataMap.isEmpty()) {
            return dataMap.get("thirdYozoEditAccessKey");
        }
        return null;
    }

    /**
     * 获取在线编辑服务接口应用号密钥
     *
     * @return
     */
    public static String getYozoWebOfficeSecretKey() {
        Map<String, String> dataMap = BaseAppconfigCache
                .getCacheData("com.selnotix.kmss.third.yozo.model.ThirdYozoConfig");
        if (dataMap != null && !dataMap.isEmpty()) {
            return dataMap.get("thirdYozoEditSecretKey");
        }
        return null;
    }

    /**
     * The flag is returned as the raw stored string rather than a boolean, so callers must compare
     * it themselves, e.g. with "true".
     */
    public static String getYozoEditEnabled() {
        Map<String, String> dataMap = BaseAppconfigCache
                .getCacheData("com.selnotix.kmss.third.yozo.model.ThirdYozoConfig");
        if (dataMap != null && !dataMap.isEmpty()) {
            return dataMap.get("thirdYozoEditEnabled");
        }
        return null;
    }
}
