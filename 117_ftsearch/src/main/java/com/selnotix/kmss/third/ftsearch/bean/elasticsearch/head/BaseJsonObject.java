package com.selnotix.kmss.third.ftsearch.bean.elasticsearch.head;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A JSON object built for the search server's management pages: named values in insertion order,
 * which may be other such objects, maps, lists or plain values. string() gives the JSON text.
 */
public class BaseJsonObject {

	private final Map<String, Object> map = new LinkedHashMap<String, Object>();

	public Map<String, Object> getMap() {
		return map;
	}

	public BaseJsonObject put(String name, Object value) {
		map.put(name, value);
		return this;
	}

	public String string() {
		return JSON.toJSONString(plain(map));
	}

	/**
	 * The value as JSON can hold it: nested objects become maps, collections lists, and a value of
	 * any other type its text.
	 */
	private static Object plain(Object value) {
		if (value == null || value instanceof String || value instanceof Number
				|| value instanceof Boolean || value instanceof Date) {
			return value;
		}
		if (value instanceof BaseJsonObject) {
			return plain(((BaseJsonObject) value).getMap());
		}
		if (value instanceof Map) {
			Map<String, Object> m = new LinkedHashMap<String, Object>();
			for (Object o : ((Map<?, ?>) value).entrySet()) {
				Map.Entry<?, ?> e = (Map.Entry<?, ?>) o;
				m.put(String.valueOf(e.getKey()), plain(e.getValue()));
			}
			return m;
		}
		if (value instanceof Collection || value instanceof Object[]) {
			List<Object> l = new ArrayList<Object>();
			for (Object o : value instanceof Collection ? (Collection<?>) value
					: java.util.Arrays.asList((Object[]) value)) {
				l.add(plain(o));
			}
			return l;
		}
		return value.toString();
	}

	@Override
	public String toString() {
		return string();
	}
}
