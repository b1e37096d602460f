/*
 * Turns a coordinate from the request into address data through the Baidu reverse-geocoding HTTP
 * API. Both public lookups call geocode, which fills a URL template and returns the response only
 * when its status is "0". The reply is then reshaped into either a single address object or a list
 * of the place plus nearby points. Failures give an empty JSON object rather than an exception,
 * except malformed paging numbers.
 */
package com.selnotix.kmss.sys.mobile.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.sys.config.model.SysConfigParameters;
import com.selnotix.kmss.sys.mobile.service.ISysMobileBaiduMapService;
import com.selnotix.kmss.sys.mobile.util.BaiduMapHttpClientUtil;
import com.selnotix.kmss.util.StringUtil;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SysMobileBaiduMapServiceImp implements ISysMobileBaiduMapService {
	
	private static final Log logger = LogFactory.getLog(SysMobileBaiduMapServiceImp.class);
	
	private static final String GEOCODER_URL = "http://api.map.baidu.com/geocoder/v2/?location=LOCATION&ak=AK&output=json&coordtype=bd09ll&pois=POIS";

	public JSONObject geocode(String coord, String pois) {
		String ak = "YOUR_BAIDU_MAP_AK";
		// Plain text substitution into the template: coord "30.5,114.3" with pois "1" gives
		// location=30.5,114.3 and pois=1, and the coordinate is inserted as given, without URL
		// encoding.
		String url = GEOCODER_URL.replace("LOCATION", coord).replace("AK", ak)
				.replace("POIS", pois);
		JSONObject data = BaiduMapHttpClientUtil.httpGet(url);
		// A null or empty reply and a non-zero status both end in null, logged only at debug
		// level.
		if (data == null || data.isEmpty()) {
			logger.debug("转换地理位置失败，请求出错");
		}else {
			String status = data.getString("status");
			if("0".equals(status)) {
				return data;
			}else {
				logger.debug("转换地理位置失败，错误码：" + status);
			}
		}
		return null;
	}

	public JSONObject formatAddress(JSONObject data) {
		JSONObject result = data.getJSONObject("result");
		if (result == null || result.isEmpty()) {
			return null;
		}
		JSONObject json = new JSONObject();
		json.put("name", result.getString("sematic_description"));
		json.put("addr", result.getString("formatted_address"));
		json.put("location", result.getJSONObject("location"));
		return json;
	}

	public JSONArray formatList(JSONObject data) {
		JSONObject result = data.getJSONObject("result");
		if (result == null || result.isEmpty()) {
			return null;
		}
		JSONArray array = new JSONArray();
		// The first entry is the place itself, then one entry per nearby point, so three points
		// give four entries.
		JSONObject local = new JSONObject();
		local.put("name", result.getString("sematic_description"));
		local.put("addr", result.getString("formatted_address"));
		array.add(local);
		JSONArray pois = result.getJSONArray("pois");
		if (pois != null && pois.size() > 0) {
			for (Object poi : pois) {
				JSONObject p = (JSONObject) poi;
				JSONObject json = new JSONObject();
				json.put("name", p.getString("name"));
				json.put("addr", p.getString("addr"));
				array.add(json);
			}
		}
		return array;
	}

	@Override
	public JSONObject getLocation(RequestContext xmlContext) {
		JSONObject result = new JSONObject();
		String coord = xmlContext.getParameter("coord");
		if (StringUtil.isNotNull(coord)) {
			// Passes pois "0"; only getPois asks for nearby points.
			JSONObject json = geocode(coord, "0");
			if(json != null && !json.isEmpty()) {
				// Returns null when the reply has no usable result.
				return formatAddress(json);
			}
		}
		return result;
	}

	@Override
	public JSONObject getPois(RequestContext xmlContext) {
		JSONObject result = new JSONObject();
		String coord = xmlContext.getParameter("coord");
		if (StringUtil.isNotNull(coord)) {
			JSONObject json = geocode(coord, "1");
			if(json !=null && !json.isEmpty()) {
				JSONArray array = formatList(json);
				if (array == null) {
					return result;
				}
				String s_pageno = xmlContext.getParameter("pageno");
				String s_rowsize = xmlContext.getParameter("rowsize");
				int pageno = 1;
				int rowsize = SysConfigParameters.getRowSize();
				// Non-numeric paging text makes Integer.parseInt throw NumberFormatException.
				if (s_pageno != null && s_pageno.length() > 0) {
					pageno = Integer.parseInt(s_pageno);
				}
				if (s_rowsize != null && s_rowsize.length() > 0) {
					rowsize = Integer.parseInt(s_rowsize);
				}
				// Paging values are only echoed back, and datas always holds the whole list. With
				// pageno "2", no rowsize and three points, currentPage is 2, pageSize is the
				// configured row size and totalSize is 4.
				JSONObject page = new JSONObject();
				page.put("currentPage", pageno);
				page.put("pageSize", rowsize);
				page.put("totalSize", array.size());
				result.put("page", page);
				result.put("datas", array);
			}
			
		}
		return result;
	}
}
