/*
 * Reverse-geocodes a "lat,lng" string through the Baidu geocoder v2 service with WGS84 input and
 * JSON output. It returns the parsed response, or null when the request yields no usable object.
 */
package com.selnotix.kmss.sys.mobile.util;

import net.sf.json.JSONObject;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 获取位置信息的工具类 百度地图-地理编码
 */
public class GetLocationUtil {
    private static final Log logger = LogFactory.getLog(GetLocationUtil.class);
    /**
     * LOCATION, AK and POIS are filled in literally by getLocation.
     */
    private static final String GEOCODER_URL = "http://api.map.baidu.com/geocoder/v2/?"
            + "location=LOCATION&ak=AK&output=json&coordtype=wgs84ll&pois=POIS";

    /**
     * 根据纬度和经度获取位置信息
     * @param coord 格式：lat,lng
     * @param pois 是否显示周边信息（0不显示，1显示）
     * @return 返回百度地图接口数据
     */
    public static JSONObject getLocation(String coord, String pois) {
        String ak = "YOUR_BAIDU_AK"; // 开发者权限
        String url = GEOCODER_URL.replace("LOCATION", coord).replace("AK", ak)
                .replace("POIS", pois);
        JSONObject result = BaiduMapHttpClientUtil.httpGet(url);
        // A null, JSON-null or empty response is treated as a failed request.
        if (result == null || result.isNullObject() || result.isEmpty()) {
            logger.debug("获取位置失败，请求出错");
            return null;
        }
        String status = result.getString("status");
        // Status "0" means success. Any other status is only logged and the response is still
        // returned, so callers must check "status" themselves.
        if ("0".equals(status)) {
            logger.debug("获取位置成功...");
            return result;
        } else {
            logger.debug("获取位置失败，错误码：" + status);
        }
        return result;
    }

    /**
     * 根据纬度和经度获取位置信息(不显示周边信息)
     * @param coord 格式：lat,lng
     * @return 返回百度地图接口数据
     */
    public static JSONObject getLocation(String coord) {
        // Passes "0" so the response leaves out nearby points of interest.
        return getLocation(coord, "0");
    }
}
