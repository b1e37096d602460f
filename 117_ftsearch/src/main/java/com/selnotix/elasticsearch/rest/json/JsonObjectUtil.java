package com.selnotix.elasticsearch.rest.json;

import com.alibaba.fastjson.JSON;

/**
 * JSON text of an object and back.
 */
public class JsonObjectUtil {

	public static String object2Json(Object obj) {
		return JSON.toJSONString(obj);
	}

	public static Object json2Object(String json, Class<?> clazz) {
		return JSON.parseObject(json, clazz);
	}
}
