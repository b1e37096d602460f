/*
 * Holds shared constants for the modeling module: an RSA public key string, an AES key string, and
 * the status codes 0 through 5 that the request filters compare application validity results
 * against.
 */
package com.selnotix.kmss.sys.modeling.common.constant;

public class ModelingCommonConstant {

    /**
     * RSA密钥中的公钥
     */
    public static final String COMMON_RSA_PUBLIC_KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCFX+9a0ujy7uRbnDxW4t8aN1sBuZH1Q6Ft4D6O40NwLg7cZMGWbAYIK0NdypnivthLKOYW6pHIDumOm/e02Xs5iIoufxdZpqSUIhpmplSlxOgrTq/Zv/1v92iR7EhC0iiY8bDEN1Iu8p13/Ju/bIdGJGCSp2aBI1SLQwL/Ju9TgQIDAQAB";
    /**
     * AES密钥
     */
    public static final String COMMON_AES_KEY = "<AES_KEY_PLACEHOLDER>";


    /** 过滤器中使用，发布过的应用状态 */
    public static final int[] COMMON_FILTER_APP_STATUS = {
            0,
            1,
            2,
            3,
            4,
            5};

}
