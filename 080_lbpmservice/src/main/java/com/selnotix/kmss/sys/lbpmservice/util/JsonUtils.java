/*
 * Reads one typed value from a JSON object, parsing a JSON string first when given one. Every
 * String, Integer and Boolean overload funnels into getParamValue, which returns null for a
 * missing key and otherwise defers to getJsonValue.
 */
package com.selnotix.kmss.sys.lbpmservice.util;

import net.sf.json.JSONNull;
import net.sf.json.JSONObject;

public abstract class JsonUtils {

    public static String getParamStringValue(String json, String key) {
        return getParamStringValue(JSONObject.fromObject(json), key);
    }

    public static String getParamStringValue(JSONObject json, String key) {
        return getParamValue(json, key, String.class);
    }

    public static Integer getParamIntegerValue(String json, String key) {
        return getParamIntegerValue(JSONObject.fromObject(json), key);
    }

    public static Integer getParamIntegerValue(JSONObject json, String key) {
        return getParamValue(json, key, Integer.class);
    }

    public static Boolean getParamBooleanValue(String json, String key) {
        return getParamBooleanValue(JSONObject.fromObject(json), key);
    }

    public static Boolean getParamBooleanValue(JSONObject json, String key) {
        return getParamValue(json, key, Boolean.class);
    }

    public static <T> T getParamValue(JSONObject json, String key, Class<T> clazz) {
        return json.containsKey(key) ? getJsonValue(json, key, clazz) : null;
    }

    private static <T> T getJsonValue(JSONObject json, String key, Class<T> clazz) {
        Object value = json.get(key);
        // A Java null, JSONNull or the literal string "null" all read as absent. Any other value
        // must already be of the requested class, because clazz.cast throws ClassCastException
        // rather than converting; for example, a stored "5" requested as Integer fails.
        if (value != null && !(value instanceof JSONNull) && !"null".equals(value)) {
            return clazz.cast(value);
        }
        return null;
    }
}
