/*
 * Holds static endpoint addresses and a source tag as plain, reassignable fields.
 */
package com.selnotix.kmss.third.aiguanhuai.util;

public class AiguanhuaiUtil {
    public static String sso_api = "http://m.51guanhuai.com/sso/ekp"; //单点跳转API

    /**
     * Separate host from the sign-on jump address.
     */
    public static String omsApi = "http://api.51guanhuai.com/v1/oms/ekp";

    public static String source = "selnotix.ekp"; // 来源
}
