/*
 * Manual test harness for two Baidu Map web services. getLocationbyIP asks for a high-accuracy IP
 * location, and geocode turns a WGS84 latitude and longitude into an address. Both fill uppercase
 * placeholders in a URL template, print it, fetch JSON through BaiduMapHttpClientUtil.httpGet and
 * print the "formatted_address" field. main runs geocode on one fixed coordinate.
 */
package com.selnotix.kmss.sys.mobile.util;

import net.sf.json.JSONObject;

/**
 * 本类为提供百度IP定位和百度地理编码的地区信息
 */
public class BaiduMapTest {

	/**
	 * 根据出口IP获取位置信息
	 * 
	 * @return 格式化的地址
	 */
	private String getLocationbyIP() {
		String highacciploc_url = "http://api.map.baidu.com/highacciploc/v1?qcip=QCIP&ak=AK&qterm=QTERM&coord=COORD&extensions=EXTENSIONS";
		String qcip = "";
		String qterm = "pc";
		String coord = "bd09ll";
		String ak = "YOUR_BAIDU_AK";
		String extensions = "1";
		// String.replace substitutes each placeholder literally, including every occurrence of it
		// in the template.
		String url = highacciploc_url.replace("QCIP", qcip).replace("AK", ak)
				.replace("QTERM", qterm).replace("COORD", coord).replace(
						"EXTENSIONS", extensions);
		System.out.println(url);
		JSONObject ret = BaiduMapHttpClientUtil.httpGet(url);
		// The address is nested under "content"; json-lib's getJSONObject throws when that key is
		// absent instead of returning null.
		JSONObject content = ret.getJSONObject("content");
		String formatted_address = content.getString("formatted_address"); // 逆编码得到的地理位置
		    System.out.println(formatted_address); 
		    return formatted_address;
	}

	/**
	 * 根据地理坐标 返回该坐标所在地区信息
	 * 
	 * @param lat 纬度
	 * @param lng 经度
	 * @return 格式化的地址
	 */
	private String geocode(float lat, float lng) {
		String geocoder_url = "http://api.map.baidu.com/geocoder/v2/?callback=CALLBACK&location=LOCATION&output=OUTPUT&ak=AK&coordtype=COORDTYPE";
		String callback = "";
		String output = "json";
		String ak = "YOUR_BAIDU_AK"; // 开发者权限
		// Latitude comes first, joined by a comma, as the geocoder's location parameter expects.
		String location = lat + "," + lng;
		String coordtype = "wgs84ll";
		String url = geocoder_url.replace("CALLBACK", callback).replace(
				"LOCATION", location).replace("OUTPUT", output).replace("AK",
				ak).replace("COORDTYPE", coordtype);
		System.out.println(url);
		JSONObject ret = BaiduMapHttpClientUtil.httpGet(url);
		// This service nests the address under "result", not "content".
		JSONObject result = ret.getJSONObject("result");
		String formatted_address = result.getString("formatted_address"); // 逆编码得到的地理位置
		System.out.println(formatted_address);
		return formatted_address;
	}

	/**
	 * 测试程序
	 * 
	 * @param args
	 */
	public static void main(String[] args) {
		BaiduMapTest bMapTest = new BaiduMapTest();
		bMapTest.geocode(22.544329f, 113.934970f);
	}
}
